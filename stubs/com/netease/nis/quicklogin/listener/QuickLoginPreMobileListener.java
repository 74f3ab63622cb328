// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach): the number-prefetch callbacks.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
