// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach). Quick login is not available in this build: prefetching the number and asking for a
// login token both report an error on the main thread, so callers fall back to their other login paths. The
// error message carries a JSON object with "desc", as the SDK's messages do.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final String NOT_AVAILABLE = "{\"code\":-1,\"desc\":\"quick login is not available in this build\"}";

    private static QuickLogin instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized QuickLogin getInstance() {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    public void init(Context context, String businessId) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        mainHandler.post(() -> listener.onGetMobileNumberError("", NOT_AVAILABLE));
    }

    public void onePass(QuickLoginTokenListener listener) {
        mainHandler.post(() -> listener.onGetTokenError("", NOT_AVAILABLE));
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void quitActivity() {
    }
}
