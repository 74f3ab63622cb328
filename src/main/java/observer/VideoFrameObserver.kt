package observer

import io.agora.base.VideoFrame
import io.agora.rtc2.video.IVideoFrameObserver

/**
 * An Agora video frame observer that watches only the captured frames, in their own size and
 * orientation; a subclass overrides onCaptureVideoFrame. Every other frame is passed on untouched.
 */
open class VideoFrameObserver : IVideoFrameObserver {

    override fun onCaptureVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean = true

    override fun onPreEncodeVideoFrame(sourceType: Int, videoFrame: VideoFrame?): Boolean = true

    override fun onMediaPlayerVideoFrame(videoFrame: VideoFrame?, mediaPlayerId: Int): Boolean = true

    override fun onRenderVideoFrame(channelId: String?, uid: Int, videoFrame: VideoFrame?): Boolean = true

    override fun getVideoFrameProcessMode(): Int = IVideoFrameObserver.PROCESS_MODE_READ_WRITE

    override fun getVideoFormatPreference(): Int = IVideoFrameObserver.VIDEO_PIXEL_DEFAULT

    override fun getRotationApplied(): Boolean = false

    override fun getMirrorApplied(): Boolean = false

    override fun getObservedFramePosition(): Int = IVideoFrameObserver.POSITION_POST_CAPTURER
}
