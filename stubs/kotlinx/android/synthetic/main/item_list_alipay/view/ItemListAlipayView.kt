// Stand-in for the Kotlin Android Extensions synthetic properties of layout item_list_alipay
// (kotlinx.android.synthetic.main.item_list_alipay.view.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in this view (an inflated
// item_list_alipay), typed as the code uses it.
package kotlinx.android.synthetic.main.item_list_alipay.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import tang.hlcc.chuchu.R

val View.imageView_alipay_item_icon: ImageView get() = findViewById(R.id.imageView_alipay_item_icon)
val View.imageView_alipay_item_pay: ImageView get() = findViewById(R.id.imageView_alipay_item_pay)
val View.rl_info: RelativeLayout get() = findViewById(R.id.rl_info)
val View.textView_alipay_item_add: TextView get() = findViewById(R.id.textView_alipay_item_add)
val View.textView_alipay_item_user_name: TextView get() = findViewById(R.id.textView_alipay_item_user_name)
val View.textView_alipay_item_user_pay_num: TextView get() = findViewById(R.id.textView_alipay_item_user_pay_num)
