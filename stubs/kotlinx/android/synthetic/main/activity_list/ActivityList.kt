// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_list
// (kotlinx.android.synthetic.main.activity_list.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_list

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tang.hlcc.chuchu.R

val Activity.btn_confirm: View get() = findViewById(R.id.btn_confirm)
val Activity.btn_reset: View get() = findViewById(R.id.btn_reset)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_background: ImageView get() = findViewById(R.id.iv_background)
val Activity.ll_background: LinearLayout get() = findViewById(R.id.ll_background)
val Activity.ll_filter_mask: LinearLayout get() = findViewById(R.id.ll_filter_mask)
val Activity.mRecyclerView: RecyclerView get() = findViewById(R.id.mRecyclerView)
val Activity.rv_list: RecyclerView get() = findViewById(R.id.rv_list)
val Activity.rv_record: RecyclerView get() = findViewById(R.id.rv_record)
val Activity.srl_refresh: SwipeRefreshLayout get() = findViewById(R.id.srl_refresh)
val Activity.srl_refresh_layout: SwipeRefreshLayout get() = findViewById(R.id.srl_refresh_layout)
val Activity.tv_background_desc: TextView get() = findViewById(R.id.tv_background_desc)
val Activity.tv_settings: TextView get() = findViewById(R.id.tv_settings)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
