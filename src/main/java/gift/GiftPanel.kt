package gift

import io.agora.base.VideoFrame

/**
 * Works on each captured camera frame before it is sent (beauty filters), until released.
 */
interface GiftPanel {

    /**
     * @return false to drop the frame
     */
    fun processFrame(frame: VideoFrame): Boolean

    fun release()
}
