// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach): the login page's click events.
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(int viewType, int code);
}
