// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_record_voice
// (kotlinx.android.synthetic.main.activity_record_voice.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_record_voice

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import tang.hlcc.chuchu.R

val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_record: ImageView get() = findViewById(R.id.iv_record)
val Activity.iv_refresh: ImageView get() = findViewById(R.id.iv_refresh)
val Activity.tv_duration: TextView get() = findViewById(R.id.tv_duration)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.tv_status: TextView get() = findViewById(R.id.tv_status)
val Activity.tv_word: TextView get() = findViewById(R.id.tv_word)
