package tang.hlcc.chuchu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.stone.destiny.activity.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps through the screens shared by the settings, greeting and certification tests. */
object ScreenSteps {
    /** A logged-in user's main screen on the mine tab. */
    fun mineTab(): MainActivity {
        val main = openMain()
        main.findViewById<View>(R.id.contactsTab).performClick()
        waitUntil { main.findViewById<View>(R.id.settingLayout) != null }
        return main
    }

    /** The next activity [from] started, which must be of [type]. */
    fun startedIntent(from: Activity, type: Class<out Activity>): Intent {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    /** The next activity [from] started, which must be of [type], built and set up as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, startedIntent(from, type)).setup().get()

    /** Taps the row showing [text] in the latest list dialog (DialogHelper.showCardListDialog). */
    fun pick(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        if (list.childCount == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 1920)
        }
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_content).text.toString() == text }.performClick()
    }

    /** Taps the view with [id] in the latest dialog. */
    fun tapInDialog(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /** Taps the link covering [label] in a text view's text. */
    fun tapLink(view: TextView, label: String) {
        val text = view.text as Spanned
        val start = text.toString().indexOf(label)
        text.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(view)
    }

    /** A call screen shown or gone, as CallService records it (its setter is private). */
    fun inCall(on: Boolean) = com.stone.destiny.service.CallService::class.java.getDeclaredField("activityVisible")
        .apply { isAccessible = true }.setBoolean(null, on)

    /** Waits for a toast with this text. */
    fun awaitToast(text: String) = waitUntil { ShadowToast.showedToast(text) }
}
