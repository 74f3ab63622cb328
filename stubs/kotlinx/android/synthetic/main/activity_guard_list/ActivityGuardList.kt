// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_guard_list
// (kotlinx.android.synthetic.main.activity_guard_list.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_guard_list

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tang.hlcc.chuchu.R

val Activity.guard_me_select: View get() = findViewById(R.id.guard_me_select)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.my_guard_select: View get() = findViewById(R.id.my_guard_select)
val Activity.rv_guard: RecyclerView get() = findViewById(R.id.rv_guard)
val Activity.swipe_refresh: SwipeRefreshLayout get() = findViewById(R.id.swipe_refresh)
val Activity.tv_empty: TextView get() = findViewById(R.id.tv_empty)
val Activity.tv_guard_me: TextView get() = findViewById(R.id.tv_guard_me)
val Activity.tv_my_guard: TextView get() = findViewById(R.id.tv_my_guard)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
