// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): leave options holder.
package io.agora.rtc2;

public class LeaveChannelOptions {
    public boolean stopAudioMixing = true;
    public boolean stopAllEffect = true;
    public boolean stopMicrophoneRecording = true;
}
