package com.brideno.live.sdk.rtc

import io.agora.rtc2.video.VideoEncoderConfiguration

/**
 * Encoder profiles for setVideoProfile: the full size for a one-to-one call, smaller ones as more
 * mic seats share the live room.
 *
 * @param bitrate in Kbps
 * @param frameRate in frames per second
 */
enum class VideoQuality(width: Int, height: Int, val bitrate: Int, val frameRate: Int) {
    HIGH_1280x720(1280, 720, 1130, 15),
    HIGH_960x540(960, 540, 910, 15),
    MEDIUM(640, 360, 400, 15);

    val dimensions = VideoEncoderConfiguration.VideoDimensions(width, height)
}
