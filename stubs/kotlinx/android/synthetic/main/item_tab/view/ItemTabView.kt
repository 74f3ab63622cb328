// Stand-in for the Kotlin Android Extensions synthetic properties of layout item_tab
// (kotlinx.android.synthetic.main.item_tab.view.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in this view (an inflated item_tab),
// typed as the code uses it.
package kotlinx.android.synthetic.main.item_tab.view

import android.view.View
import android.widget.TextView
import tang.hlcc.chuchu.R

val View.tv_tab: TextView get() = findViewById(R.id.tv_tab)
