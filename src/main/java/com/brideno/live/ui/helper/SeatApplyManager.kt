/*
 * Keeps the pending mic-seat applicants in a map keyed by userId, handles incoming seat operation
 * messages, and sends seat commands back to one user at a time through
 * LiveRoomManager.sendMessageToAccounts. After every change to the map, the observer gets a fresh
 * list snapshot. The host actions agree, force down and refuse take the user out of the map before
 * they send their command. micSeatHelper.isSeatFull decides between a "seat_full" reply and a
 * confirm or agree.
 */
package com.brideno.live.ui.helper

import android.content.Context
import com.brideno.common.logcat.Logger
import com.brideno.live.ui.dialog.ApplySeatListBottomDialog
import com.brideno.live.ui.dialog.LiveApplyToMicDialog
import androidx.annotation.MainThread
import app.user.GuestUserInfo
import message.SeatOperationMessage
import live.rtc.LiveRoomManager
import model.UserInfo2 as UserInfo
import app.toast.ToastUtils
import java.util.concurrent.ConcurrentHashMap

class SeatApplyManager(
    private val context: Context,
    private val micSeatHelper: LiveMicSeatViewHelper,
    private val observer: ApplyListObserver
) {
    /**
     * Receives a new list copy on each change; the list order follows the map's iteration order,
     * not the order in which users applied.
     */
    interface ApplyListObserver {
        fun onApplyListChanged(list: List<UserInfo>)
    }

    /**
     * Keyed by userId, so one user holds at most one entry, and a later put replaces the earlier
     * UserInfo.
     */
    private val applyList = ConcurrentHashMap<String, UserInfo>()


    //发送确认消息
    private fun sendConfirmMessage(guestUser: GuestUserInfo) {
        // Used only by the incoming "agree" branch, and only when a seat is free.
        LiveRoomManager.sendMessageToAccounts(
            SeatOperationMessage(
                cmd = "confirm",
                rewardedId = guestUser.userId,
                rewardedNickName = guestUser.userName,
                sendUserInfo = GuestUserInfo.createCurrentUser()
            ),
            mutableListOf(guestUser.userId)
        )
    }

    //发送满麦消息
    private fun sendSeatFullMessage(guestUser: GuestUserInfo) {
        LiveRoomManager.sendMessageToAccounts(
            SeatOperationMessage(
                cmd = "seat_full",
                rewardedId = guestUser.userId,
                rewardedNickName = guestUser.userName,
                sendUserInfo = GuestUserInfo.createCurrentUser()
            ),
            mutableListOf(guestUser.userId)
        )
    }

    /**
     * A repeat application from a user already in the map is only logged, so the dialog and the
     * observer fire once per user until removeApplicants drops them.
     */
    fun addApplicant(userInfo: UserInfo) {
        if (applyList.containsKey(userInfo.userId)) {
            Logger.info("观众在申请列表中")
        } else {
            // The dialog is shown before the map and the observer are updated.
            LiveApplyToMicDialog.show(context, userInfo, this)
            applyList[userInfo.userId] = userInfo
            observer.onApplyListChanged(applyList.values.toList())
        }
    }

    /**
     * Reads the sender's info as the subject of the command; commands other than apply, agree and
     * refuse are ignored.
     */
    fun handleMessage(message: SeatOperationMessage) {
        Logger.info("seatInfo>>>" + message.cmd)
        val guestUser = message.sendUserInfo
        when (message.cmd) {
            "apply" -> {
                // The applicant is recorded and prompted even when the seats are full, and in that
                // case also gets a seat_full reply.
                addApplicant(guestUser)
                //检测麦位是否已满，已满则发送满麦消息
                if (micSeatHelper.isSeatFull()) {
                    sendSeatFullMessage(guestUser)
                }
            }

            "agree" -> {
                //麦位已满
                if (micSeatHelper.isSeatFull()) {
                    // Writes straight into the map, without addApplicant's dialog or duplicate
                    // check. A user already removed by agreeApply or removeApplicants comes back
                    // into the list here.
                    applyList[guestUser.userId] = guestUser
                    sendSeatFullMessage(guestUser)
                    observer.onApplyListChanged(applyList.values.toList())
                } else {
                    // With a free seat, nothing is removed here; the sender only gets a confirm.
                    sendConfirmMessage(guestUser)
                }
            }

            "refuse" -> {
                // Shows the toast first, then drops the sender from the pending list.
                ToastUtils.showShortToast("该用户拒绝了您")
                //移除申请列表数据
                removeApplicants(guestUser.userId)
            }

        }
    }

    @Synchronized
    fun inviteUser(userInfo: UserInfo) {
        // Sending an invite leaves applyList as it is.
        LiveRoomManager.sendMessageToAccounts(
            SeatOperationMessage(
                cmd = "invite",
                rewardedId = userInfo.userId,
                rewardedNickName = userInfo.userName,
                sendUserInfo = GuestUserInfo.createCurrentUser()
            ),
            mutableListOf(userInfo.userId)
        )
        ToastUtils.showShortToast("邀请上麦已发送！")
    }

    @MainThread
    fun isUserBanned(userId: String): Boolean {
        return LiveRoomManager.isRtmLoggedIn(userId)
    }

    /**
     * 移除观众申请列表数据
     */
    fun removeApplicants(vararg accounts: String) {
        // Ids that are not in the map are no-ops. The observer is still called once, even for an
        // empty vararg.
        for (account in accounts) {
            applyList.remove(account)
        }
        observer.onApplyListChanged(applyList.values.toList())
    }


    /**
     * 同意观众上麦申请
     */
    fun agreeApply(userInfo: UserInfo) {
        // When the seats are full, nothing is removed or sent, so the applicant stays pending.
        if (micSeatHelper.isSeatFull()) {
            ToastUtils.showShortToast("连麦已满")
        } else {
            // The applicant is removed before "agree" is sent. If the seats turn out to be full,
            // the incoming-"agree" branch puts them back.
            removeApplicants(userInfo.userId)
            LiveRoomManager.sendMessageToAccounts(
                SeatOperationMessage(
                    cmd = "agree",
                    rewardedId = userInfo.userId,
                    rewardedNickName = userInfo.userName,
                    sendUserInfo = GuestUserInfo.createCurrentUser()
                ),
                mutableListOf(userInfo.userId)
            )
        }
    }

    /**
     * 强制下麦
     */
    fun forceDownSeat(userInfo: UserInfo) {
        // Also clears any pending application from this user before the command goes out.
        removeApplicants(userInfo.userId)
        LiveRoomManager.sendMessageToAccounts(
            SeatOperationMessage(
                cmd = "forced_down_seat",
                rewardedId = userInfo.userId,
                rewardedNickName = userInfo.userName,
                sendUserInfo = GuestUserInfo.createCurrentUser()
            ),
            mutableListOf(userInfo.userId)
        )
    }

    fun refuseApply(userInfo: UserInfo) {
        // As in forceDownSeat, the list is updated before the message is sent.
        removeApplicants(userInfo.userId)
        LiveRoomManager.sendMessageToAccounts(
            SeatOperationMessage(
                cmd = "refuse",
                rewardedId = userInfo.userId,
                rewardedNickName = userInfo.userName,
                sendUserInfo = GuestUserInfo.createCurrentUser()
            ),
            mutableListOf(userInfo.userId)
        )
    }

    /**
     * 显示观众申请麦位列表弹窗
     */
    fun showApplyList(context: Context) {
        // Passes a mutable copy of the values, so changes the dialog makes to its list do not
        // reach applyList.
        ApplySeatListBottomDialog.show(context, applyList.values.toMutableList(), this)
    }
}
