// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_privacy
// (kotlinx.android.synthetic.main.activity_privacy.*): the compiler plugin that generated them is gone
// since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_privacy

import android.app.Activity
import android.widget.ImageView
import tang.hlcc.chuchu.R

val Activity.ivAnonymousBroad: ImageView get() = findViewById(R.id.ivAnonymousBroad)
val Activity.ivAnonymousGift: ImageView get() = findViewById(R.id.ivAnonymousGift)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ivHiddenAddress: ImageView get() = findViewById(R.id.ivHiddenAddress)
val Activity.ivLiveGrade: ImageView get() = findViewById(R.id.ivLiveGrade)
val Activity.ivTopSwitch: ImageView get() = findViewById(R.id.ivTopSwitch)
