// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_ocr_scanner
// (kotlinx.android.synthetic.main.activity_ocr_scanner.*): the compiler plugin that generated them is
// gone since Kotlin 1.8. Each property finds the view with the same id in the activity's content view,
// typed as the code uses it.
package kotlinx.android.synthetic.main.activity_ocr_scanner

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.netease.nis.ocr.OcrScanView
import tang.hlcc.chuchu.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.ocr_view: OcrScanView get() = findViewById(R.id.ocr_view)
val Activity.tv_description: TextView get() = findViewById(R.id.tv_description)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
