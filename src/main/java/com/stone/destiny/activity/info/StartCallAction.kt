/*
 * Callback that opens a video call to the activity's userInfo, using the captured token and
 * channel name.
 */
package com.stone.destiny.activity.info

import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.utils.UserManager

internal class StartCallAction(
    private val activity: UserInfoActivity,
    private val resultToken: String,
    private val channelName: String
) : () -> Unit {
    override fun invoke() {
        CallActivity.startCallWithTransition(
            activity,
            activity.userInfo,
            CallActivity.CallType.VIDEO,
            resultToken,
            channelName,
            if (UserManager.getUserInfoOrLoad()?.sex == "M"){
                CallActivity.CallSource.RECOMMEND
            }else{
                CallActivity.CallSource.HARASS
            }
        )
    }
}
