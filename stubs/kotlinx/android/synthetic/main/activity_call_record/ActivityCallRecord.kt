// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_call_record
// (kotlinx.android.synthetic.main.activity_call_record.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_call_record

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tang.hlcc.chuchu.R

val Activity.all_indicator: View get() = findViewById(R.id.all_indicator)
val Activity.blocked_indicator: View get() = findViewById(R.id.blocked_indicator)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.rv_call_record: RecyclerView get() = findViewById(R.id.rv_call_record)
val Activity.tv_all: TextView get() = findViewById(R.id.tv_all)
val Activity.tv_blocked: TextView get() = findViewById(R.id.tv_blocked)
val Activity.tv_empty: TextView get() = findViewById(R.id.tv_empty)
