// Stand-in for the NetEase Yidun quick login SDK (carrier one-tap login through NetEase's cloud; not served by any
// registry it can reach): the login page's privacy callback.
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

public interface LoginListener {
    boolean onDisagreePrivacy(TextView privacyTv, Button btnLogin);
}
