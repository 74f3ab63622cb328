/*
 * Renders a carousel row inside a multi-type list by casting the row's payload to a list of
 * BannerData and handing it to a BannerImageAdapter. The adapter turns each entry into a full-size
 * ImageView loaded by Glide from its bannerImage. Tapping a slide passes that entry's url to
 * DiamondServiceFacade.openUrl.
 */
package app.banner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import tang.hlcc.chuchu.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brideno.live.mvp.bean.BannerData
import com.brideno.live.services.DiamondServiceFacade
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter

/**
 * Both defaults can be overridden, so one provider class can serve a different view type or
 * layout.
 */
class BannerProvider(
    itemViewType: Int = BannerItem.TYPE_LIST,
    layoutId: Int = R.layout.l_frament_core_gift_banner
) : BaseItemProvider<BannerItem>() {

    override val itemViewType: Int = itemViewType

    override val layoutId: Int = layoutId

    override fun convert(helper: BaseViewHolder, item: BannerItem) {
        if (item.data == null) {
            return
        }
        // A payload that is not a List leaves the row unbound; element types are not checked here.
        val text = item.data as? List<BannerData> ?: return
        // An empty list also returns early, so the banner keeps whatever adapter it had before.
        if (text.isNullOrEmpty()) return
        val banner = helper.getView<Banner<BannerData, BannerImageAdapter>>(R.id.banner)
        // A new adapter is set on every bind, so rebinding a recycled row replaces its slides.
        banner.setAdapter(BannerImageAdapter(text))
        banner.setOnBannerListener { data, _ ->
            DiamondServiceFacade.openUrl(context, data.url)
        }
    }

    class BannerImageAdapter(imageUrls: List<BannerData>) :
        BannerAdapter<BannerData, BannerImageAdapter.ImageViewHolder>(imageUrls) {

        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageViewHolder {
            // The parent is asserted non-null because its context is needed to build the view.
            val imageView = ImageView(parent!!.context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to fill the whole slide, ignoring its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            return ImageViewHolder(imageView)
        }

        override fun onBindView(
            holder: ImageViewHolder,
            data: BannerData,
            position: Int,
            size: Int
        ) {
            val bannerImage = data.bannerImage
            Glide.with(holder.itemView)
                .load(bannerImage)
                .optionalFitCenter()
                .into(holder.imageView)
        }

        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imageView: ImageView = view as ImageView
        }
    }
}
