// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_call
// (kotlinx.android.synthetic.main.activity_call.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_call

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGAImageView
import com.stone.destiny.view.CircleImageView
import stone.custom.view.BannerView
import tang.hlcc.chuchu.R

/**
 * Gives the call screen typed access to the views of the activity_call layout. Unlike the plugin's
 * generated properties, which cache each view found in a per-activity map, every read here calls
 * findViewById again, so a property read many times searches the view tree each time.
 */
val Activity.bannerView: BannerView get() = findViewById(R.id.bannerView)
val Activity.civUserHead: CircleImageView get() = findViewById(R.id.civUserHead)
val Activity.durationTime: TextView get() = findViewById(R.id.durationTime)
val Activity.flLocalView: FrameLayout get() = findViewById(R.id.flLocalView)
val Activity.flRemoteView: FrameLayout get() = findViewById(R.id.flRemoteView)
val Activity.ivAnswer: ImageView get() = findViewById(R.id.ivAnswer)
val Activity.ivHangup: ImageView get() = findViewById(R.id.ivHangup)
val Activity.ivMinimize: ImageView get() = findViewById(R.id.ivMinimize)
val Activity.llBeauty: LinearLayout get() = findViewById(R.id.llBeauty)
val Activity.llBeautySetting: LinearLayout get() = findViewById(R.id.llBeautySetting)
val Activity.llDiamondBalance: LinearLayout get() = findViewById(R.id.llDiamondBalance)
val Activity.llGift: LinearLayout get() = findViewById(R.id.llGift)
val Activity.llRefresh: LinearLayout get() = findViewById(R.id.llRefresh)
val Activity.rvTextList: RecyclerView get() = findViewById(R.id.rvTextList)
val Activity.svgaAnim: SVGAImageView get() = findViewById(R.id.svgaAnim)
val Activity.svgaLoading: SVGAImageView get() = findViewById(R.id.svgaLoading)
val Activity.tvDiamondBalance: TextView get() = findViewById(R.id.tvDiamondBalance)
val Activity.tvRecharge: TextView get() = findViewById(R.id.tvRecharge)
val Activity.tvUserAge: TextView get() = findViewById(R.id.tvUserAge)
val Activity.tvUserCity: TextView get() = findViewById(R.id.tvUserCity)
val Activity.tvUserName: TextView get() = findViewById(R.id.tvUserName)
val Activity.tv_beauty: TextView get() = findViewById(R.id.tv_beauty)
val Activity.tv_facing: TextView get() = findViewById(R.id.tv_facing)
val Activity.tv_gift_bottom: TextView get() = findViewById(R.id.tv_gift_bottom)
val Activity.tv_microphone: TextView get() = findViewById(R.id.tv_microphone)
val Activity.tv_speakerphone: TextView get() = findViewById(R.id.tv_speakerphone)
val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)
val Activity.tv_to_video: TextView get() = findViewById(R.id.tv_to_video)
val Activity.wv_view: WebView get() = findViewById(R.id.wv_view)
