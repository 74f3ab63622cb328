/*
 * Feeds a NineGridView with post media, where type 2 is treated as video and any other type as an
 * image. Each cell loads its thumbnail from url. Tapping a video plays extra.videoFileUrl, and
 * tapping an image opens a preview built only from the type-1 urls, starting at that image.
 */
package com.stone.destiny.adapter.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.stone.destiny.activity.VideoPlayerActivity
import com.stone.destiny.moments.mvp.api.model.NiceGridItem
import image.ImageLoader
import me.simple.view.NineGridView
import app.support.ImagePreviewLauncher
import tang.hlcc.chuchu.R

class NineGridAdapter(private val  images: List<NiceGridItem> = listOf()) :
    NineGridView.Adapter() {
    override fun onCreateItemView(parent: ViewGroup, i: Int): View {
        val inflater = LayoutInflater.from(parent.context)
        // Type 2 gets the video layout; every other type uses the image layout.
        return if (i == 2) {
            inflater.inflate(R.layout.item_video, parent, false)
        } else {
            inflater.inflate(R.layout.item_image, parent, false)
        }
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun getItemViewType(position: Int): Int {
        return images[position].type
    }

    override fun onBindItemView(item: View, type: Int, position: Int) {
        val imageView = item.findViewById<ImageView>(R.id.imageView)
        val context = item.context

        // Video cells also show their url as a still thumbnail.
        ImageLoader.load(context, images[position].url, imageView)


        item.setOnClickListener {

            if (type == 2) {
                val videoUrl = images[position].extra.videoFileUrl
                VideoPlayerActivity.start2(item.context,videoUrl) // 播放视频
            } else {
                // The index is shifted down by one whenever any video exists. Example: items
                // [video, image, image], tapping position 2 gives index 1 in the two-url preview
                // list. This lines up only when a single video sits before all the images.
                val finalIndex = if (images.any { it.type == 2 }) {
                    position - 1 // 有视频时减去前面1个视频位
                } else {
                    position // 无视频时直接使用原索引
                }
                previewImages(it.context,finalIndex, urls = images.filter { it -> return@filter it.type == 1 }.map { it.url }.toTypedArray())

            }
        }
    }


    private fun previewImages(context: Context, i: Int, urls:Array<String>) {
        ImagePreviewLauncher.show(context, i, urls)
    }
}
