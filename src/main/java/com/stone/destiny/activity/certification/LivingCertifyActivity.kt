package com.stone.destiny.activity.certification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.utils.UserManager

/**
 * Real-person (liveness) certification. It has no screen of its own: it runs the liveness check in
 * LivingCertifyPureActivity, which finishes with RESULT_OK only after the server has accepted the
 * detector token, and then records the user as body-verified in UserManager, where the
 * certification center and the system notices read it.
 */
class LivingCertifyActivity : Activity() {

    companion object launcher2 {
        private const val REQUEST_LIVENESS = 1

        fun start(activity: BaseActivity) {
            activity.startActivity(Intent(activity, LivingCertifyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the check is already running and its result still comes here.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, LivingCertifyPureActivity::class.java), REQUEST_LIVENESS)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LIVENESS && resultCode == RESULT_OK) {
            UserManager.setBodyVerified(true)
        }
        finish()
    }
}
