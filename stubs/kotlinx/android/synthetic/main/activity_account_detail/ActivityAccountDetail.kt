// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_account_detail
// (kotlinx.android.synthetic.main.activity_account_detail.*): the compiler plugin that generated them
// is gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content
// view, typed as the code uses it.
package kotlinx.android.synthetic.main.activity_account_detail

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import tang.hlcc.chuchu.R

val Activity.btBack: View get() = findViewById(R.id.btBack)
val Activity.consumeTab: TextView get() = findViewById(R.id.consumeTab)
val Activity.freezeTab: TextView get() = findViewById(R.id.freezeTab)
val Activity.layoutTopTab: LinearLayout get() = findViewById(R.id.layoutTopTab)
val Activity.rechargeTab: TextView get() = findViewById(R.id.rechargeTab)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.tagListView: RecyclerView get() = findViewById(R.id.tagListView)
val Activity.textEmpty: TextView get() = findViewById(R.id.textEmpty)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
