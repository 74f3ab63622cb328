/*
 * Runs video frames through a beauty effect engine on a private GL thread and swaps the effect
 * output back into the frame. On the first frame, processFrame creates a TextureBufferHelper, and
 * every later effect call goes through its invoke, so setup, rendering and teardown share that one
 * thread. Texture frames are rendered straight from their texture. Other frames are turned into
 * NV21 bytes, uploaded as a Y plane and a VU plane, and rendered from there. The volatile flags
 * resourcesReady and released, together with the static beautyEnabled, decide on each frame
 * whether any work happens. Once release has run, every later frame is passed through untouched.
 */
package com.stone.destiny.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

import io.reactivex.disposables.Disposable;
import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.effect.EffectResourceHelper;
import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.core.util.ImageUtil;
import io.agora.base.TextureBufferHelper;
import io.agora.base.VideoFrame;
import io.agora.base.internal.video.RendererCommon;
import io.agora.base.internal.video.YuvHelper;
import io.agora.rtc2.gl.EglBaseProvider;
import gift.GiftPanel;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 将字节美颜渲染的纹理填充到Agora引擎的视频帧中
 * <p>
 * 功能实现
 * <p>
 * 该类负责：
 * <p>
 * 初始化 Agora SDK 的 TextureBufferHelper
 * <p>
 * 初始化字节美颜特效 SDK 的特效对象
 * <p>
 * 初始化 FrameProcessor 来处理图像帧
 * <p>
 * 负责接收 VideoFrame、进行格式转换、送入美颜处理，再将美颜后的纹理打包回 Agora 的帧
 * <p>
 * 在合适时机加载/释放资源
 * <p>
 * 若接收的是非纹理帧（I420）：
 * <p>
 * 转换为 NV21
 * <p>
 * 拆分为 Y 和交错 UV
 * <p>
 * 转换为 DirectByteBuffer 给 FrameProcessor
 * <p>
 * 设置滤镜处理路径
 * <p>
 * 处理控制：
 * <p>
 * 使用 volatile 标志 released 控制 SDK 是否还在使用
 * <p>
 * 当 released == true 时跳过处理逻辑
 * <p>
 * 美颜控制
 * <p>
 * 使用静态变量 beautyEnabled 控制是否启用美颜
 * <p>
 * 若启用美颜，则调用渲染流程，并将美颜结果包装为纹理帧传给引擎
 */
public class BeautyVideoProcessor implements GiftPanel {
    private static final String logTag = "AgoraTextureUtil";
    /**
     * Transform used when wrapping the output of byte frames, which carry no matrix of their own.
     */
    private static final Matrix identityMatrix = new Matrix();

    // 上下文对象
    private Context context;
    // 字节美颜特效核心对象
    private EffectManager effectKit;
    // 美颜处理器（封装 OpenGL 纹理处理逻辑）
    private ImageUtil frameProcessor;
    // 释放时需要销毁的句柄
    private Disposable licenseHandle;

    // 保存上一个视频帧的旋转角度（用于判断方向是否发生变化）
    private int lastRotation;
    // NV12 缓冲区（用于 NV21 图像）
    private ByteBuffer i420Buffer;
    // NV21原始数据
    private byte[] nv21Buffer;

    // 拆分的 NV21 Y 分量缓冲
    private ByteBuffer yBuffer;
    // 拆分的 NV21 UV 分量缓冲
    private ByteBuffer uvBuffer;

    // OpenGL 上下文线程中的 Helper 类（负责 OpenGL 上下文管理）
    private TextureBufferHelper textureHelper;
    // 美颜资源是否加载
    private volatile boolean resourcesReady = false;
    // 当前处理器是否已经释放（用于避免资源使用冲突）
    private volatile boolean released = false;

    // 静态标志，决定是否开启美颜处理
    public static volatile boolean beautyEnabled = false;

    /**
     * 构造函数，初始化上下文
     */
    public BeautyVideoProcessor(Context context) {
        // Only stores the context; the engine is built later by initEffect, on the GL thread of
        // the first frame.
        this.context = context;
    }

    /**
     * 加载美颜资源包并注册到特效引擎
     * 设置美颜效果与瘦脸效果
     */
    private void loadEffectResources() {
        // The per-frame calls do the setup once, because resourcesReady guards it. releaseEffect
        // clears the flag, and effectKit stays null until initEffect has run.
        if (this.effectKit != null && !this.resourcesReady) {
            this.effectKit.init();
            this.effectKit.setComposeNodes(new String[]{"beauty_Android_standard", "reshape_standard", "beauty_4Items"});

            // The returned Disposable is kept so that release can dispose it.
            this.licenseHandle = UserManager.INSTANCE.createBeautyEffectObservable(this.effectKit);

            UserManager.INSTANCE.applyBeautyEffects(this.effectKit);

            // Set last, so if init or any call above throws, the next frame attempts the whole
            // setup again.
            this.resourcesReady = true;
        }
    }

    /**
     * 打印美颜创建开始日志，方便调试。
     */
    private void logCreatingBegin() {
        Log.d(logTag, "doOnBeautyCreatingBegin...");
    }

    /**
     * 打印美颜创建结束日志，方便调试。
     */
    private void logCreatingEnd() {
        Log.d(logTag, "doOnBeautyCreatingEnd.");
    }

    /**
     * 根据纹理变换矩阵计算实际输出尺寸。
     */
    private Size computeOutputSize(VideoFrame.TextureBuffer texBuffer) {
        int width = texBuffer.getWidth();
        int height = texBuffer.getHeight();
        android.graphics.Matrix matrix = texBuffer.getTransformMatrix();
        // Builds a vertical flip about the texture centre: move the centre to the origin, mirror
        // y, then move back.
        android.graphics.Matrix toPostConcat = new android.graphics.Matrix();
        toPostConcat.preTranslate(0.5f, 0.5f);
        toPostConcat.preScale(1.0f, -1.f);
        toPostConcat.preTranslate(-0.5f, -0.5f);
        android.graphics.Matrix matrix2 = new android.graphics.Matrix(matrix);
        // The flip is applied to a copy, so the frame's own matrix is not modified.
        matrix2.preConcat(toPostConcat);
        float[] matrixResult = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(matrix2);
        // Elements 0 and 5 of the 4x4 column-major array are the x and y scales. If the texture
        // matrix is itself a vertical flip, it cancels the added flip, both scales are 1, and
        // 640x480 stays 640x480.
        int outputWidth = (int) (width * 1.0f / matrixResult[0] + 0.5f);
        int outputHeight = (int) (height * 1.0f / matrixResult[5] + 0.5f);
        return new Size(outputWidth, outputHeight);
    }

    /**
     * 初始化美颜引擎和资源授权。
     */
    private Object initEffect() throws Exception {
        String path = this.context.getExternalFilesDir("assets").getAbsolutePath() + File.separator + "resource";

        String licensePath = new File(new File(path, "LicenseBag.bundle"), "chuchu_tang.hlcc.chuchu_beauty.licbag").getAbsolutePath();
        // Creates the engine and the frame converter without calling init; that is left to
        // loadEffectResources.
        this.effectKit = new EffectManager(this.context, new EffectResourceHelper(this.context), EffectLicenseHelper.getInstance(this.context.getApplicationContext()));
        this.frameProcessor = new ImageUtil();

        // Returns null only because invoke takes a Callable.
        return null;
    }

    /**
     * 在 OpenGL 上下文中处理普通纹理帧。
     */
    private Integer processTexture(VideoFrame.TextureBuffer texBuffer, int rotation) throws Exception {
        int textureId = texBuffer.getTextureId();
        // OES textures need the external-image GL target instead of the ordinary 2D target.
        int textureType = texBuffer.getType() == VideoFrame.TextureBuffer.Type.OES
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                : GLES20.GL_TEXTURE_2D;
        int width = texBuffer.getWidth();
        int height = texBuffer.getHeight();

        return this.renderTexture(textureId, textureType, width, height, rotation);
    }

    /**
     * 在 OpenGL 上下文中处理 NV21 数据帧。
     */
    private Integer processNv21(int width, int height, int rotation) throws Exception {
        // Reads the bytes that processFrame copied into nv21Buffer just before this call, so the
        // copy must come first.
        return this.renderNv21(this.nv21Buffer, width, height, rotation);
    }

    /**
     * 释放美颜引擎和资源。
     */
    private Object releaseEffect() throws Exception {
        // 触发后续将不再处理图像
        this.released = true;
        // Cleared so that loadEffectResources would set everything up again; with released set,
        // the render methods return before reaching it.
        this.resourcesReady = false;
        this.frameProcessor.release();
        this.effectKit.destroy();
        // Dropping the direct Y and UV buffers makes the next NV21 render allocate fresh ones.
        if (yBuffer != null) {
            yBuffer.clear();
            yBuffer = null;
        }
        if (uvBuffer != null) {
            uvBuffer.clear();
            uvBuffer = null;
        }
        return null;
    }

    /**
     * 执行对纹理图像的美颜处理。
     */
    private int renderTexture(int texId, int texType, int width, int height, int rotation) {
        // -1 tells processFrame to leave the frame untouched.
        if (this.released) {
            return -1;
        }

        // The flag is read on every frame, so turning it off passes frames through starting with
        // the next one.
        if (!this.beautyEnabled) {
            return -1;
        }

        // Only rotation 270 passes true to setCameraPosition; 0, 90 and 180 all pass false.
        boolean standard = rotation == 270;

        this.loadEffectResources();
        this.effectKit.setCameraPosition(standard);

        int outTexId = this.frameProcessor.prepareTexture(width, height);

        ImageUtil.Transition params = new ImageUtil.Transition();
        // Copies the OES or 2D input into a plain 2D texture, which is what the engine is given.
        int processedTex = this.frameProcessor.transferTextureToTexture(texId, (texType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) ? BytedEffectConstants.TextureFormat.Texture_Oes : BytedEffectConstants.TextureFormat.Texure2D, BytedEffectConstants.TextureFormat.Texure2D, width, height, params);

        // Passes rotation 0 whatever the frame's rotation, with a wall-clock timestamp in
        // milliseconds; renderNv21 passes nanoTime instead.
        boolean success = this.effectKit.process(processedTex, outTexId, width, height, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, System.currentTimeMillis());

        return success ? outTexId : -1;
    }

    /**
     * 执行对 NV21 图像的美颜处理。
     */
    private int renderNv21(byte[] frameData, int width, int height, int rotation) {
        if (this.released) {
            return -1;
        }

        if (!this.beautyEnabled) {
            return -1;
        }

        boolean standard = rotation == 270;
        this.loadEffectResources();
        this.effectKit.setCameraPosition(standard);

        int outTexId = this.frameProcessor.prepareTexture(width, height);
        ImageUtil.Transition params = new ImageUtil.Transition();
        // For 270, the flip is set before the upload. Because params is reused, the flip also
        // applies to the final copy.
        if (rotation == 270) {
            params.scale(1.0f, -1.0f);
        }

        // NV21 is a full-size Y plane followed by interleaved VU at half that size. For example,
        // 640x480 gives 307200 Y bytes and 153600 VU bytes.
        int ySize = width * height;
        int uvSize = ySize / 2;

        // 初始化 yBuffer（Y 平面）
        if (yBuffer == null || yBuffer.capacity() != ySize) {
            if (yBuffer != null) {
                yBuffer.clear();
            }
            // Reallocated only when the frame size changes, so frames of a steady size reuse the
            // same direct buffers.
            yBuffer = ByteBuffer.allocateDirect(ySize);
        }

        // 初始化 uvBuffer（VU 平面）
        if (uvBuffer == null || uvBuffer.capacity() != uvSize) {
            if (uvBuffer != null) {
                uvBuffer.clear();
            }
            uvBuffer = ByteBuffer.allocateDirect(uvSize);
        }

        // 复制 NV21 数据到 yBuffer 和 uvBuffer
        yBuffer.position(0);
        // frameData must hold ySize + uvSize bytes. processFrame sizes it to width*height*3/2,
        // rounded, which covers both planes.
        yBuffer.put(frameData, 0, ySize);
        yBuffer.position(0);

        // The put starts at position 0, left there either by the previous frame's rewind or by a
        // fresh allocation.
        uvBuffer.put(frameData, ySize, uvSize);
        uvBuffer.position(0);

        // 上传为纹理
        int processedTex = frameProcessor.transferYUVToTexture(yBuffer, uvBuffer, width, height, params);

        // 渲染处理后的纹理
        boolean success = this.effectKit.process(processedTex, outTexId, width, height, BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0, System.nanoTime());

        if (!success) {
            return -1;
        }

        // For 90, the flip is added only here, so it affects just the final copy; 0 and 180 get no
        // flip.
        if (rotation == 90) {
            params.scale(1.0f, -1.0f);
        }

        // The result is a new texture id rather than outTexId, and this id is what processFrame
        // wraps.
        return this.frameProcessor.transferTextureToTexture(outTexId, BytedEffectConstants.TextureFormat.Texure2D, BytedEffectConstants.TextureFormat.Texure2D, width, height, params);
    }

    /**
     * 处理单个视频帧，执行渲染与资源管理。
     */
    @Override
    public boolean processFrame(VideoFrame videoFrame) {
        // A released processor keeps returning true without touching frames.
        if (this.released) {
            return true;
        }

        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        // Created on the first frame, sharing the root EGL context, and initEffect then runs once
        // on the helper's thread.
        if (this.textureHelper == null) {
            this.textureHelper = TextureBufferHelper.create("AgoraTextureUtilProcess", EglBaseProvider.instance().getRootEglBase().getEglBaseContext());
            if (this.textureHelper != null) {
                this.textureHelper.invoke(this::initEffect);
            }
        }

        int processedTextureId = -1;
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        android.graphics.Matrix transformMatrix = identityMatrix;
        int rotation = videoFrame.getRotation();
        // 缓冲区重建/释放或旋转变化时，本帧不替换
        boolean changed = false;

        // Runs on every frame, but does work only until resourcesReady is set.
        if (this.textureHelper != null) {
            this.textureHelper.invoke(() -> {
                this.loadEffectResources();
                return null;
            });
        }
        if (buffer instanceof VideoFrame.TextureBuffer) {
            // 处理纹理帧
            VideoFrame.TextureBuffer texBuffer = (VideoFrame.TextureBuffer) buffer;
            transformMatrix = texBuffer.getTransformMatrix();
            int finalRotation = rotation;
            if (this.textureHelper != null) {
                processedTextureId = this.textureHelper.invoke(() -> this.processTexture(texBuffer, finalRotation));
            }

            // 清空旧的 byteBuffer
            if (this.i420Buffer != null) {
                this.i420Buffer.clear();
                this.i420Buffer = null;
                changed = true;
            }

        } else {
            // 处理非纹理帧（I420）
            int bufferSize = (int) (width * height * 3.0f / 2.0f + 0.5f);
            // A size change reallocates both buffers and marks the frame changed, so the first
            // frame at a new size passes through unprocessed.
            if (this.i420Buffer == null || this.i420Buffer.capacity() != bufferSize) {
                if (this.i420Buffer != null) {
                    this.i420Buffer.clear();
                }
                this.i420Buffer = ByteBuffer.allocateDirect(bufferSize);
                this.nv21Buffer = new byte[bufferSize];
                changed = true;
            }

            // I420 → NV21 → OpenGL 纹理
            VideoFrame.I420Buffer i420Buff = buffer.toI420();
            ByteBuffer byteBufferY = i420Buff.getDataY();
            int strideY = i420Buff.getStrideY();
            ByteBuffer byteBufferV = i420Buff.getDataV();
            int strideV = i420Buff.getStrideV();
            ByteBuffer byteBufferU = i420Buff.getDataU();
            int strideU = i420Buff.getStrideU();

            // U、V 对调后按 NV12 排列，即得到 NV21
            YuvHelper.I420ToNV12(byteBufferY, strideY, byteBufferV, strideV, byteBufferU, strideU, this.i420Buffer, width, height);

            this.i420Buffer.position(0);
            // Copies the whole converted frame into the byte array that processNv21 reads.
            this.i420Buffer.get(this.nv21Buffer);
            i420Buff.release();

            int finalWidth = width;
            int finalHeight = height;
            int finalRotation = rotation;
            if (this.textureHelper != null) {
                processedTextureId = this.textureHelper.invoke(() -> this.processNv21(finalWidth, finalHeight, finalRotation));
            }

        }

        // 检查旋转角度是否发生变化
        if (lastRotation != rotation) {
            changed = true;
            lastRotation = rotation;
        }

        // 若处理失败，或缓冲区、旋转角度发生变化，则不替换帧内容
        if (processedTextureId < 0 || changed) {
            return true;
        }

        if (this.textureHelper != null) {
            // Wrapped as RGB because the effect output is a plain 2D texture. The frame keeps its
            // timestamp and lastRotation, which equals rotation by this point.
            VideoFrame.TextureBuffer processedBuffer = this.textureHelper.wrapTextureBuffer(width, height, VideoFrame.TextureBuffer.Type.RGB, processedTextureId, transformMatrix);
            videoFrame.replaceBuffer(processedBuffer, lastRotation, videoFrame.getTimestampNs());
        }

        // Returns true whether or not the frame was replaced.
        return true;
    }

    /**
     * 资源释放
     */
    @Override
    public void release() {
        // 1. 销毁句柄
        if (this.licenseHandle != null) {
            // Errors from dispose are ignored, and the handle is nulled either way, so a second
            // release skips this step.
            try {
                this.licenseHandle.dispose();
            } catch (Exception e) {
            }
            this.licenseHandle = null;
        }

        // 2. 释放美颜效果资源（在 OpenGL 线程执行）
        if (this.textureHelper != null) {
            // Runs releaseEffect on the GL thread before the helper is disposed, because the
            // engine's GL objects were made there.
            this.textureHelper.invoke(this::releaseEffect);

            // 3. 销毁 OpenGL helper（循环直到成功）
            while (true) {
                try {
                    // Retries every 50 ms until dispose succeeds; an interrupt during the sleep is
                    // swallowed and the loop keeps going.
                    this.textureHelper.dispose();
                    break;
                } catch (Exception e) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException interruptedException) {
                    }
                }
            }

            // Nulled so that a repeated release skips the GL steps; processFrame will not recreate
            // the helper, because released is now set.
            this.textureHelper = null;
        }
    }
}
