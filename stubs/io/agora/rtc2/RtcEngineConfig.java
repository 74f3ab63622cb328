// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): engine settings holder.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public int mChannelProfile;
    public IRtcEngineEventHandler mEventHandler;
}
