/*
 * Inflates every XML file in the module's layout folder, in name order, through one theme-wrapped
 * inflater, and collects one message per failing file instead of stopping at the first. A single
 * run therefore reports every broken layout along with a count.
 */
package tang.hlcc.chuchu

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every layout of src/main/res/layout inflates with the app's theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {
    @Test
    fun everyLayoutInflates() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val parent = FrameLayout(context)
        // The path is relative to the working directory, so the test must run from the module
        // root; listFiles returns null when the folder is missing, and the !! then fails the test.
        val files = File("src/main/res/layout").listFiles()!!.sorted()
        val failures = files.mapNotNull { file ->
            val name = file.name.substringBefore('.')
            try {
                // A <merge> layout only inflates into its parent, as its callers do.
                val merge = file.readText().contains("<merge")
                // The id comes from the R.layout field named after the file up to its first dot,
                // e.g. item_row.xml reads field item_row; only merge files are attached to the
                // parent.
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), parent, merge)
                null
            } catch (e: Throwable) {
                var cause: Throwable = e
                // Walks to the innermost cause, stopping where a cause points to itself, so the
                // message shows the underlying failure rather than the outer inflation wrapper.
                while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
                "$name: $cause"
            }
        }
        assertTrue("${failures.size} of ${files.size} layouts fail:\n" + failures.joinToString("\n"), failures.isEmpty())
    }
}
