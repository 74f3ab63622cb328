// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM). The real helper owns a
// thread with an EGL context; this one owns a plain worker thread (there is no EGL on the JVM), runs the given
// calls on it, and wraps texture ids without touching GL.
package io.agora.base;

import android.graphics.Matrix;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.agora.base.internal.video.EglBase;

public class TextureBufferHelper {
    private final ExecutorService executor;
    private volatile Thread thread;

    private TextureBufferHelper(String threadName) {
        executor = Executors.newSingleThreadExecutor(runnable -> thread = new Thread(runnable, threadName));
    }

    public static TextureBufferHelper create(String threadName, EglBase.Context sharedContext) {
        return new TextureBufferHelper(threadName);
    }

    /** Runs callable on the helper's thread and waits for its result. */
    public <V> V invoke(Callable<V> callable) {
        try {
            if (Thread.currentThread() == thread) return callable.call();
            return executor.submit(callable).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public VideoFrame.TextureBuffer wrapTextureBuffer(int width, int height, VideoFrame.TextureBuffer.Type type,
                                                      int textureId, Matrix transformMatrix) {
        return new VideoFrame.TextureBuffer() {
            public Type getType() {
                return type;
            }

            public int getTextureId() {
                return textureId;
            }

            public Matrix getTransformMatrix() {
                return transformMatrix;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public VideoFrame.I420Buffer toI420() {
                throw new UnsupportedOperationException("no GL in this build: a texture cannot be read back");
            }

            public void release() {
            }
        };
    }

    public void dispose() {
        executor.shutdown();
    }
}
