// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_publish_comments
// (kotlinx.android.synthetic.main.activity_publish_comments.*): the compiler plugin that generated
// them is gone since Kotlin 1.8. Each property finds the view with the same id in the activity's
// content view, typed as the code uses it.
package kotlinx.android.synthetic.main.activity_publish_comments

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brideno.common.widgets.AddressSwitchLayout
import com.stone.destiny.moments.widget.SelectedLabelLayout
import tang.hlcc.chuchu.R

val Activity.addressSwitch: AddressSwitchLayout get() = findViewById(R.id.addressSwitch)
val Activity.addressTv: TextView get() = findViewById(R.id.addressTv)
val Activity.contentLimitTv: TextView get() = findViewById(R.id.contentLimitTv)
val Activity.etPublishContent: EditText get() = findViewById(R.id.etPublishContent)
val Activity.mediaRv: RecyclerView get() = findViewById(R.id.mediaRv)
val Activity.publishBackIv: ImageView get() = findViewById(R.id.publishBackIv)
val Activity.selectLabelLt: SelectedLabelLayout get() = findViewById(R.id.selectLabelLt)
val Activity.tagRv: RecyclerView get() = findViewById(R.id.tagRv)
val Activity.titleBar: View get() = findViewById(R.id.titleBar)
val Activity.tvPublish: TextView get() = findViewById(R.id.tvPublish)
