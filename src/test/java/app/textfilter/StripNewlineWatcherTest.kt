/*
 * Robolectric check that StripNewlineWatcher on a real EditText removes the space and the newline
 * from set text and leaves the cursor at the end.
 */
package app.textfilter

import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StripNewlineWatcherTest {
    @Test
    fun typedSpacesAndNewlinesAreStrippedAndCursorEndsTheText() {
        val field = EditText(ApplicationProvider.getApplicationContext())
        field.addTextChangedListener(StripNewlineWatcher(field))
        field.setText("live room\nname")
        assertEquals("liveroomname", field.text.toString())
        // 12 is the length of liveroomname.
        assertEquals(12, field.selectionEnd)
    }
}
