// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): an EGL base. There is no
// EGL on the JVM, so its context holds nothing.
package io.agora.base.internal.video;

public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();
}
