/*
 * Stores a NoReplyUser row pairing the current user's id with the target account;
 * SendGreetingRequest runs it inside thread {}.
 */
package com.stone.destiny.utils

import app.entity.NoReplyUser
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.database.DestinyDatabase

internal class SaveRecordAction(
    private val activity: BaseActivity,
    private val targetAccount: String
) : () -> Unit {
    override fun invoke() {
        val sdao = DestinyDatabase.getDatabase(activity).getSecondDao()
        // Requires a loaded user; a null result throws here.
        val accountId = UserManager.getUserInfoOrLoad()!!.id
        sdao.insertNoReplyUser(NoReplyUser(accountId, targetAccount))
    }
}
