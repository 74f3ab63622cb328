// Stand-in for the Umeng analytics SDK (analytics cloud; not served by any registry it can reach). Events, pages
// and sign-ins are recorded nowhere: this build reports nothing to Umeng.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL,
        LEGACY_AUTO,
        LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
    }

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }

    public static void onProfileSignIn(String provider, String puid) {
    }

    public static void onProfileSignOff() {
    }

    public static void onKillProcess(Context context) {
    }
}
