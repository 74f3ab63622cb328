// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_regard_list
// (kotlinx.android.synthetic.main.activity_regard_list.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_regard_list

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewpager2.widget.ViewPager2
import com.brideno.common.widgets.TitleBarView
import tang.hlcc.chuchu.R

val Activity.rbMeRegard: RadioButton get() = findViewById(R.id.rbMeRegard)
val Activity.rbRegardMe: RadioButton get() = findViewById(R.id.rbRegardMe)
val Activity.rbgTab: RadioGroup get() = findViewById(R.id.rbgTab)
val Activity.titleBar: TitleBarView get() = findViewById(R.id.titleBar)
val Activity.vp: ViewPager2 get() = findViewById(R.id.vp)
