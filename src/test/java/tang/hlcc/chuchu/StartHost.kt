package tang.hlcc.chuchu

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The program's host here: starts the replacement backend on this machine, points the app at it
 * (the `chuchu.baseUrl` setting) and runs the launcher activity in Robolectric.
 * Started by `mvn -B test -Dtest=StartHost` (README); not part of the test suite (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner::class)
class StartHost {
    @Test
    fun start() {
        val backend = TestSetup.backend()
        println("backend at ${backend.baseUrl()}")
        val launcher = "com.stone.destiny.activity.StartActivity"
        val type = try {
            Class.forName(launcher).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            throw AssertionError("$launcher is not in the build yet: see not-built.txt", e)
        }
        val activity = Robolectric.buildActivity(type).setup().get()
        println("started ${activity.javaClass.name}: ${activity.window.decorView}")
        backend.stop()
    }
}
