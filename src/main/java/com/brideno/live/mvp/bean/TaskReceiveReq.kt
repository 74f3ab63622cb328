/*
 * Request naming a user, a receive type and a task type, with string constants for both.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class TaskReceiveReq(val userId: String, val receiveType: String, val taskType: String) : BaseReq() {
    /**
     * The constructor takes plain strings, so these values are not enforced.
     */
    companion object {
        const val TASK_TYPE_LIVE_TIME = "LIVE_TIME"
        const val TASK_TYPE_LIVE_DAY = "LIVE_DAY"
        const val TASK_TYPE_LIVE_PRO = "LIVE_PRO"

        const val RECEIVER_TYPE_LAST = "LAST"
        const val RECEIVER_TYPE_THIS = "THIS"
    }
}
