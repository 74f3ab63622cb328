// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_matching
// (kotlinx.android.synthetic.main.activity_matching.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_matching

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import stone.custom.view.MatchingView
import tang.hlcc.chuchu.R

val Activity.ivExit: ImageView get() = findViewById(R.id.ivExit)
val Activity.matchingTitle: TextView get() = findViewById(R.id.matchingTitle)
val Activity.matchingView: MatchingView get() = findViewById(R.id.matchingView)
