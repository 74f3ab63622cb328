// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_new_message
// (kotlinx.android.synthetic.main.activity_new_message.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_new_message

import android.app.Activity
import android.widget.ImageView
import tang.hlcc.chuchu.R

val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_sound_switch: ImageView get() = findViewById(R.id.iv_sound_switch)
val Activity.iv_vibration_switch: ImageView get() = findViewById(R.id.iv_vibration_switch)
