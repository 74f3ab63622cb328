/*
 * A click handler that reads the partner account from CallActivity's mChatUserInfo at click time
 * and opens that user's profile dialog.
 */
package com.stone.destiny.activity.communicate

import android.view.View
import com.stone.destiny.utils.DialogHelper

class ShowProfileClickListener(private val mActivity: CallActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        val useInfo = mActivity.mChatUserInfo
        val account = useInfo.account
        DialogHelper.showUserProfile(mActivity, account)
    }
}
