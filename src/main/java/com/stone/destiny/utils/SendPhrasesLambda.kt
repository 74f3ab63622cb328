/*
 * Turns the three phrase lists produced by DefaultWordsCallback into a call invite. When invoked,
 * it forwards the text, picture and voice lists, in that order, to UserManager.sendCallInvite. The
 * account, flag and both outcome callbacks go with them.
 */
package com.stone.destiny.utils

import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.network.UserPictureInfo

class SendPhrasesLambda(private val activity: BaseActivity,
                        private val account: String,
                        private val flag: Boolean,
                        private val onSuccess: () -> Unit,
                        private val onFailure: () -> Unit) : (ArrayList<UserPhraseInfo>, ArrayList<UserPictureInfo>,
        ArrayList<UserPhraseInfo>) -> Unit {

    override fun invoke(p1: ArrayList<UserPhraseInfo>, p2: ArrayList<UserPictureInfo>, p3: ArrayList<UserPhraseInfo>) {
        UserManager.sendCallInvite(activity, account, flag, p1, p2, p3, onSuccess, onFailure)
    }
}
