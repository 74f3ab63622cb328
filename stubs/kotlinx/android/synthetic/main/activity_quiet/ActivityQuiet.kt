// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_quiet
// (kotlinx.android.synthetic.main.activity_quiet.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_quiet

import android.app.Activity
import android.widget.ImageView
import tang.hlcc.chuchu.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ivMessage: ImageView get() = findViewById(R.id.ivMessage)
val Activity.ivVideo: ImageView get() = findViewById(R.id.ivVideo)
val Activity.ivVoice: ImageView get() = findViewById(R.id.ivVoice)
