package com.stone.destiny.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tang.hlcc.chuchu.R
import tang.hlcc.chuchu.signIn
import tang.hlcc.chuchu.waitUntil

/** First-time registration after an SMS login of a new phone. */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Test
    fun aWomanWithoutAnAvatarIsRefused() {
        signIn("13900139003")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val nickname = activity.findViewById<EditText>(R.id.et_nickname)!!
        waitUntil { nickname.text.isNotEmpty() }
        activity.findViewById<View>(R.id.ivFemale)!!.performClick()
        activity.findViewById<View>(R.id.tv_age)!!.performClick()
        val ages = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)!!
        ages.measure(0, 0)
        ages.layout(0, 0, 1000, 2000)
        ages.getChildAt(7).performClick()
        val submit = activity.findViewById<View>(R.id.tvSubmit)!!
        assertTrue(submit.isClickable)
        submit.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请上传头像" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
