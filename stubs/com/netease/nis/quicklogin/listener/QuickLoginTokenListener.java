// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach): the login-token callbacks.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);

    void onCancelGetToken();
}
