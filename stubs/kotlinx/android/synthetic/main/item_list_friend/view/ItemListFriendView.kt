// Stand-in for the Kotlin Android Extensions synthetic properties of layout item_list_friend
// (kotlinx.android.synthetic.main.item_list_friend.view.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in this view (an inflated
// item_list_friend), typed as the code uses it.
package kotlinx.android.synthetic.main.item_list_friend.view

import android.view.View
import android.widget.TextView
import com.stone.destiny.view.CircleImageView
import tang.hlcc.chuchu.R

val View.imageView_avatar: CircleImageView get() = findViewById(R.id.imageView_avatar)
val View.textView_user_name: TextView get() = findViewById(R.id.textView_user_name)
