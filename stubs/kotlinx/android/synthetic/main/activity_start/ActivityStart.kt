// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_start
// (kotlinx.android.synthetic.main.activity_start.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_start

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import tang.hlcc.chuchu.R

val Activity.pb_timing: ProgressBar get() = findViewById(R.id.pb_timing)
val Activity.pb_update_id: ProgressBar get() = findViewById(R.id.pb_update_id)
val Activity.tv_update_id: TextView get() = findViewById(R.id.tv_update_id)
val Activity.tv_version_num: TextView get() = findViewById(R.id.tv_version_num)
val Activity.tv_version_txt: TextView get() = findViewById(R.id.tv_version_txt)
