/*
 * Saves one call record to the local database when invoked. The record is built from the other
 * user's IM profile, the call type and connection state, and the current user's id. Implementing a
 * no-argument function lets it be passed wherever such a callback is expected.
 */
package com.stone.destiny.utils

import android.content.Context
import app.entity.CallRecord
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.database.DestinyDatabase

class CallRecordSaver(
    private val context: Context,
    private val recordTime: Long,
    private val otherUserInfo: NimUserInfo,
    private val callType: CallActivity.CallType,
    private val connectState: CallActivity.ConnectState) : () -> Unit {

    fun saveCallRecord() {
        // The record time works as the key: if a record with this time already exists, nothing is
        // inserted, so repeated calls for the same call add no duplicate.
        if (DestinyDatabase.getDatabase(context).getDao().getCallRecordByTime(recordTime) != null) {
            return
        }

        // The current user info must load here, because a null result throws.
        DestinyDatabase.getDatabase(context).getDao().insertCallRecord(CallRecord (
            recordTime = recordTime,
            userId = UserManager.getUserInfoOrLoad()!!.id,
            otherId = otherUserInfo.account,
            otherAvatar = otherUserInfo.avatar,
            otherName = otherUserInfo.name,
            otherGender = otherUserInfo.genderEnum.name,
            callType = callType.name,
            callState = connectState.name
        ))
    }

    override fun invoke() {
        saveCallRecord()
    }
}
