/*
 * Click handler that ignores the clicked view and opens the living certification screen from the
 * given activity.
 */
package com.stone.destiny.utils

import android.view.View
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.certification.LivingCertifyActivity

class LivingCertifyClick(private val activity: BaseActivity) : (View) -> Unit {
    override fun invoke(p1: View) {
        LivingCertifyActivity.start(activity)
    }
}
