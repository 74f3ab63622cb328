package com.stone.destiny.activity

import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tang.hlcc.chuchu.R

/** The program's start: the first launch asks for the service and privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    @Test
    fun firstLaunchShowsTheAgreementAndRefusingItFinishes() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_refuse).performClick()
        assertTrue(activity.isFinishing)
    }
}
