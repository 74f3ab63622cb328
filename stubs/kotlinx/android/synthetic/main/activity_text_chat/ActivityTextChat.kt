// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_text_chat
// (kotlinx.android.synthetic.main.activity_text_chat.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_text_chat

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGAImageView
import tang.hlcc.chuchu.R

val Activity.btnOfficialVerify: View get() = findViewById(R.id.btnOfficialVerify)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.fl_recorder: FrameLayout get() = findViewById(R.id.fl_recorder)
val Activity.iv_guardian: ImageView get() = findViewById(R.id.iv_guardian)
val Activity.iv_recorder: ImageView get() = findViewById(R.id.iv_recorder)
val Activity.ll_guard: LinearLayout get() = findViewById(R.id.ll_guard)
val Activity.ll_input_bar: LinearLayout get() = findViewById(R.id.ll_input_bar)
val Activity.ll_recording: LinearLayout get() = findViewById(R.id.ll_recording)
val Activity.rvFriendTip: RecyclerView get() = findViewById(R.id.rvFriendTip)
val Activity.rv_message: RecyclerView get() = findViewById(R.id.rv_message)
val Activity.svgaGuardAnimation: SVGAImageView get() = findViewById(R.id.svgaGuardAnimation)
val Activity.svga_gift: SVGAImageView get() = findViewById(R.id.svga_gift)
val Activity.tvChatTip: TextView get() = findViewById(R.id.tvChatTip)
val Activity.tvNoReadRate: TextView get() = findViewById(R.id.tvNoReadRate)
val Activity.tv_chat_tip: TextView get() = findViewById(R.id.tv_chat_tip)
val Activity.tv_press_to_talk: TextView get() = findViewById(R.id.tv_press_to_talk)
val Activity.tv_record_time: TextView get() = findViewById(R.id.tv_record_time)
val Activity.tv_record_time_small: TextView get() = findViewById(R.id.tv_record_time_small)
val Activity.tv_record_wave: TextView get() = findViewById(R.id.tv_record_wave)
val Activity.tv_recording_state: TextView get() = findViewById(R.id.tv_recording_state)
