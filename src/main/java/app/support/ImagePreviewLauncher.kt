/*
 * Opens a full-screen gallery over the given URLs, starting at selectedIndex. Glide loads each
 * page, and a custom overlay carries a close button that dismisses the viewer. The viewer is built
 * before the close listener is attached, because that listener needs the built instance.
 */
package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide

import com.stfalcon.imageviewer.StfalconImageViewer

import tang.hlcc.chuchu.R


object ImagePreviewLauncher {
    @SuppressLint("ClickableViewAccessibility")
    fun show(context: Context, selectedIndex: Int, urls: Array<String>) {
        // Inflated without a parent because StfalconImageViewer attaches it itself. The close button is
        // looked up inside this view.
        val overlayView = LayoutInflater.from(context).inflate(R.layout.preview_overlay_layout, null, false)
        val overlay = StfalconImageViewer.Builder(context, urls) { imageView, url ->
            loadImage(imageView, url)
        }.allowSwipeToDismiss(false)
            .withBackgroundColor(Color.parseColor("#B0000000"))
            .withStartPosition(selectedIndex).withOverlayView(overlayView).build()
        // The cast throws if the layout's closeButton view is not an ImageView.
        val closeBtn = overlayView.findViewById<View>(R.id.closeButton) as ImageView
        closeBtn.setOnClickListener { dismissOverlay(overlay, it) }
        overlay.show()
    }

    private fun loadImage(imgView: ImageView, imgUrl: String) {
        Glide.with(imgView)
            .load(imgUrl)
            .into(imgView)
    }

    private fun dismissOverlay(overlay: StfalconImageViewer<String>, closeBtn: View) {
        overlay.dismiss()
    }
}
