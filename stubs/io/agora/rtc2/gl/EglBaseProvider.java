// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): the shared EGL base.
// There is no EGL on the JVM; its root base has an empty context.
package io.agora.rtc2.gl;

import io.agora.base.internal.video.EglBase;

public class EglBaseProvider {
    private static final EglBaseProvider INSTANCE = new EglBaseProvider();
    private final EglBase.Context context = new EglBase.Context() {
    };
    private final EglBase rootEglBase = () -> context;

    public static EglBaseProvider instance() {
        return INSTANCE;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }
}
