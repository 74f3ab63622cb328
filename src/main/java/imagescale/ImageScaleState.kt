/*
 * Holds the translation and scale that place an image inside a view, recomputed by applyScaleType
 * for an ImageView.ScaleType. Each call resets the fields to identity and then sets only what its
 * scale type needs, so fields a branch leaves alone stay at 0 or 1. flipped is true exactly in the
 * branches where the uniform scale comes from the width ratio.
 */
package imagescale

import android.widget.ImageView.ScaleType

class ImageScaleState {

    var translateX: Float = 0.0f
    var translateY: Float = 0.0f
    var scaleX: Float = 1.0f
    var scaleY: Float = 1.0f
    /**
     * Single factor for both axes; in FIT_XY, where scaleX and scaleY differ, it is the larger.
     */
    var uniformScale: Float = 1.0f
    var flipped: Boolean = false

    private fun reset() {
        translateX = 0.0f
        translateY = 0.0f
        scaleX = 1.0f
        scaleY = 1.0f
        uniformScale = 1.0f
        flipped = false
    }

    fun applyScaleType(viewW: Float, viewH: Float, imageW: Float, imageH: Float, scaleType: ScaleType) {
        // A zero size returns before reset, keeping the previous values, and avoids dividing by
        // zero below.
        if (viewW == 0f || viewH == 0f || imageW == 0f || imageH == 0f) return
        reset()
        val deltaX = viewW - imageW
        val deltaY = viewH - imageH
        val viewAspect = viewW / viewH
        val imageAspect = imageW / imageH
        val scaleHeight = viewH / imageH
        val scaleWidth = viewW / imageW
        when (scaleType) {
            // No scaling; a negative delta centers a larger image, e.g. image width 400 in a 200
            // view gives translateX -100.
            ScaleType.CENTER -> {
                translateX = deltaX / 2f
                translateY = deltaY / 2f
            }
            // Fits the whole image: view 200x100 and image 400x100 give aspects 4 > 2,
            // uniformScale 0.5 and translateY (100 - 50) / 2 = 25.
            ScaleType.FIT_CENTER -> if (imageAspect > viewAspect) {
                // if image is wider than the view
                flipped = true
                uniformScale = scaleWidth
                scaleX = uniformScale
                scaleY = uniformScale
                translateY = (viewH - imageH * uniformScale) / 2f
            } else {
                // image is more tall
                flipped = false
                uniformScale = scaleHeight
                scaleX = uniformScale
                scaleY = uniformScale
                translateX = (viewW - imageW * uniformScale) / 2f
            }
            ScaleType.CENTER_INSIDE ->                 // keep it in the center only if the image fits the whole view
                if (imageW < viewW && imageH < viewH) {
                    translateX = deltaX / 2f
                    translateY = deltaY / 2f
                } else if (imageAspect > viewAspect) {
                    // image is wider than the view
                    flipped = true
                    uniformScale = scaleWidth
                    scaleX = uniformScale
                    scaleY = uniformScale
                    translateY = (viewH - imageH * uniformScale) / 2f
                } else {
                    // image is taller than the view
                    flipped = false
                    uniformScale = scaleHeight
                    scaleX = uniformScale
                    scaleY = uniformScale
                    translateX = (viewW - imageW * uniformScale) / 2f
                }
            // Same scale as FIT_CENTER but no translation, so the image sits at the origin.
            ScaleType.FIT_START ->                 // if image is wider than the view
                if (imageAspect > viewAspect) {
                    flipped = true
                    uniformScale = scaleWidth
                    scaleX = uniformScale
                    scaleY = uniformScale
                } else {
                    // image is taller than the view
                    flipped = false
                    uniformScale = scaleHeight
                    scaleX = uniformScale
                    scaleY = uniformScale
                }
            ScaleType.FIT_END ->                 // if image is wider than the view
                if (imageAspect > viewAspect) {
                    flipped = true
                    uniformScale = scaleWidth
                    scaleX = uniformScale
                    scaleY = uniformScale
                    // Pushes the image to the far edge: for the sizes above, translateY is 100 -
                    // 50 = 50.
                    translateY = viewH - imageH * uniformScale
                } else {
                    flipped = false
                    uniformScale = scaleHeight
                    scaleX = uniformScale
                    scaleY = uniformScale
                    translateX = viewW - imageW * uniformScale
                }
            // For the sizes above: scaleX 0.5, scaleY 1, uniformScale 1, flipped false.
            ScaleType.FIT_XY -> {
                flipped = scaleWidth > scaleHeight
                uniformScale = Math.max(scaleWidth, scaleHeight)
                scaleX = scaleWidth
                scaleY = scaleHeight
            }
            // Opposite ratio choice from FIT_CENTER, so the image fills the view: for the sizes
            // above uniformScale 1 and translateX -100.
            ScaleType.CENTER_CROP -> if (imageAspect > viewAspect) {
                // if image is wider than the view
                flipped = false
                uniformScale = scaleHeight
                scaleX = uniformScale
                scaleY = uniformScale
                translateX = (viewW - imageW * uniformScale) / 2f
            } else {
                // image is taller than the view
                flipped = true
                uniformScale = scaleWidth
                scaleX = uniformScale
                scaleY = uniformScale
                translateY = (viewH - imageH * uniformScale) / 2f
            }
            else -> {
                // scale by width without any translation
                flipped = true
                uniformScale = scaleWidth
                scaleX = uniformScale
                scaleY = uniformScale
            }
        }
    }

}
