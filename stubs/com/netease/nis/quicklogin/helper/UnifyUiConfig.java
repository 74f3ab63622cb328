// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach): the login page's look. The stand-in QuickLogin never shows that page, so the builder
// only chains.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.view.View;

import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

/**
 * Every Builder setter ignores its arguments and returns the same builder, and build(Context)
 * returns a new empty UnifyUiConfig whatever was set, so the custom views, click listener and
 * privacy listener passed in are never shown or called; in the SDK the builder keeps these
 * settings, and QuickLogin uses them to style its login page.
 */
public class UnifyUiConfig {
    private UnifyUiConfig() {
    }

    public static class Builder {
        public Builder setStatusBarColor(int color) {
            return this;
        }

        public Builder setStatusBarDarkColor(boolean dark) {
            return this;
        }

        public Builder setHideNavigation(boolean hide) {
            return this;
        }

        public Builder setLogoIconName(String name) {
            return this;
        }

        public Builder setLogoWidth(int width) {
            return this;
        }

        public Builder setLogoHeight(int height) {
            return this;
        }

        public Builder setLogoTopYOffset(int offset) {
            return this;
        }

        public Builder setMaskNumberColor(int color) {
            return this;
        }

        public Builder setMaskNumberDpSize(int size) {
            return this;
        }

        public Builder setMaskNumberTopYOffset(int offset) {
            return this;
        }

        public Builder setSloganColor(int color) {
            return this;
        }

        public Builder setSloganDpSize(int size) {
            return this;
        }

        public Builder setSloganTopYOffset(int offset) {
            return this;
        }

        public Builder setLoginBtnText(String text) {
            return this;
        }

        public Builder setLoginBtnTextColor(int color) {
            return this;
        }

        public Builder setLoginBtnTextDpSize(int size) {
            return this;
        }

        public Builder setLoginBtnBackgroundRes(String name) {
            return this;
        }

        public Builder setLoginBtnWidth(int width) {
            return this;
        }

        public Builder setLoginBtnHeight(int height) {
            return this;
        }

        public Builder setLoginBtnTopYOffset(int offset) {
            return this;
        }

        public Builder setPrivacyMarginLeft(int margin) {
            return this;
        }

        public Builder setPrivacyMarginRight(int margin) {
            return this;
        }

        public Builder setPrivacyTextColor(int color) {
            return this;
        }

        public Builder setPrivacyProtocolColor(int color) {
            return this;
        }

        public Builder setPrivacyDpSize(int size) {
            return this;
        }

        public Builder setPrivacyTextMarginLeft(int margin) {
            return this;
        }

        public Builder setPrivacyCheckBoxWidth(int width) {
            return this;
        }

        public Builder setPrivacyCheckBoxHeight(int height) {
            return this;
        }

        public Builder setPrivacyBottomYOffset(int offset) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setProtocolText(String text) {
            return this;
        }

        public Builder setProtocolLink(String link) {
            return this;
        }

        public Builder setProtocol2Text(String text) {
            return this;
        }

        public Builder setProtocol2Link(String link) {
            return this;
        }

        public Builder setCheckBoxGravity(int gravity) {
            return this;
        }

        public Builder setCheckedImageName(String name) {
            return this;
        }

        public Builder setUnCheckedImageName(String name) {
            return this;
        }

        public Builder setActivityTranslateAnimation(String enterAnimation, String exitAnimation) {
            return this;
        }

        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            return this;
        }

        public Builder setClickEventListener(ClickEventListener listener) {
            return this;
        }

        public Builder setLoginListener(LoginListener listener) {
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig();
        }
    }
}
