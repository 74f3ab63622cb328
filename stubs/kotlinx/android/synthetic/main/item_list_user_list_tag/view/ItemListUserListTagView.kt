// Stand-in for the Kotlin Android Extensions synthetic properties of layout item_list_user_list_tag
// (kotlinx.android.synthetic.main.item_list_user_list_tag.view.*): the compiler plugin that generated
// them is gone since Kotlin 1.8. Each property finds the view with the same id in this view (an
// inflated item_list_user_list_tag), typed as the code uses it.
package kotlinx.android.synthetic.main.item_list_user_list_tag.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tang.hlcc.chuchu.R

val View.linearLayout_user_item_tags: LinearLayout get() = findViewById(R.id.linearLayout_user_item_tags)
val View.textView_user_item_tag_bottom: TextView get() = findViewById(R.id.textView_user_item_tag_bottom)
val View.textView_user_item_tag_top: TextView get() = findViewById(R.id.textView_user_item_tag_top)
