/*
 * A BaseReq body naming a room and the seat or room action taken there.
 */
package com.brideno.live.mvp.bean

import com.brideno.common.mvp.protocol.BaseReq

class ActionRecord(
    /**
     * 房间名称
     */
    val channelName: String,
    /**
     * 模式：WHEAT:上麦, CLOSE_WHEAT:下麦, EXIT_LIVE: 退出直播间
     */
    val actionType: String = EXIT_LIVE,
) : BaseReq() {
    /**
     * Holds the three actionType values; without an argument, actionType is EXIT_LIVE.
     */
    companion object {
        /**
         * 上麦
         */
        const val UP_SEAT = "WHEAT"

        /**
         * 下麦
         */
        const val DOWN_SEAT = "CLOSE_WHEAT"

        /**
         * 退出直播间
         */
        const val EXIT_LIVE = "EXIT_LIVE"
    }
}
