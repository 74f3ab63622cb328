package tang.hlcc.chuchu

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.stone.destiny.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The program's host here: starts the replacement backend on this machine, points the app at it
 * (the `chuchu.baseUrl` setting) and runs the launcher activity in Robolectric. A new user then goes
 * the way a person would: accepts the agreement, logs in with the SMS code the backend issued
 * (quick login is not available here), registers as a man and reaches the main screen; each screen is printed.
 * Started by `mvn -B test -Dtest=StartHost` (README); not part of the test suite (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner::class)
class StartHost {
    private fun show(activity: Activity) = activity.also { println("screen: ${it.javaClass.simpleName}") }

    /** The screen [from] opens next, started as Android would. */
    private fun next(from: Activity): Activity {
        waitUntil(15000) { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return show(Robolectric.buildActivity(type, intent).setup().get())
    }

    @Test
    fun start() {
        val backend = TestSetup.backend()
        println("backend at ${backend.baseUrl()}")
        val start = show(Robolectric.buildActivity(StartActivity::class.java).setup().get())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_agree)!!.performClick()

        val login = next(start)
        val phone = "13700137000"
        login.findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        login.findViewById<View>(R.id.btn_send_code)!!.performClick()
        waitUntil { backend.smsCode(phone) != null }
        println("SMS code for $phone: ${backend.smsCode(phone)}")
        login.findViewById<EditText>(R.id.et_code)!!.setText(backend.smsCode(phone))
        login.findViewById<View>(R.id.iv_agreement)!!.performClick()
        login.findViewById<View>(R.id.tv_login)!!.performClick()

        val register = next(login)
        register.findViewById<View>(R.id.tvSubmit)!!.performClick()
        next(register)
        backend.stop()
    }
}
