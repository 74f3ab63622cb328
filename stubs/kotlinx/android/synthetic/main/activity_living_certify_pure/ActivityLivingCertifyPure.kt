// Stand-in for the Kotlin Android Extensions synthetic properties of layout
// activity_living_certify_pure (kotlinx.android.synthetic.main.activity_living_certify_pure.*): the
// compiler plugin that generated them is gone since Kotlin 1.8. Each property finds the view with the
// same id in the activity's content view, typed as the code uses it.
package kotlinx.android.synthetic.main.activity_living_certify_pure

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.netease.nis.alivedetected.NISCameraPreview
import tang.hlcc.chuchu.R

val Activity.camera_preview: NISCameraPreview get() = findViewById(R.id.camera_preview)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.iv_action: ImageView get() = findViewById(R.id.iv_action)
val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
val Activity.tv_action_tip: TextView get() = findViewById(R.id.tv_action_tip)
