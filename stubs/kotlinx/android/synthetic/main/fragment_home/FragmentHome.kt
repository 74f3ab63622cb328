// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_home
// (kotlinx.android.synthetic.main.fragment_home.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the fragment's view
// (requireView()), typed as the code uses it.
package kotlinx.android.synthetic.main.fragment_home

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import tang.hlcc.chuchu.R

val Fragment.app_bar: AppBarLayout get() = requireView().findViewById(R.id.app_bar)
val Fragment.fl_matching: FrameLayout get() = requireView().findViewById(R.id.fl_matching)
val Fragment.iv_matching: ImageView get() = requireView().findViewById(R.id.iv_matching)
val Fragment.ll_matching: LinearLayout get() = requireView().findViewById(R.id.ll_matching)
val Fragment.ll_recommend: LinearLayout get() = requireView().findViewById(R.id.ll_recommend)
val Fragment.refresh_layout: SwipeRefreshLayout get() = requireView().findViewById(R.id.refresh_layout)
val Fragment.rv_user: RecyclerView get() = requireView().findViewById(R.id.rv_user)
val Fragment.tab_layout: TabLayout get() = requireView().findViewById(R.id.tab_layout)
val Fragment.ts_gift_message: TextSwitcher get() = requireView().findViewById(R.id.ts_gift_message)
val Fragment.tv_empty: TextView get() = requireView().findViewById(R.id.tv_empty)
val Fragment.tv_help: TextView get() = requireView().findViewById(R.id.tv_help)
