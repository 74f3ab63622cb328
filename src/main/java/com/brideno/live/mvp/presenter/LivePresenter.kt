/*
 * Presenter for a live room that turns view actions into LiveModel requests and hands the results
 * back to the LiveRoomListener view or to caller-supplied lambdas. Most methods follow one path:
 * build a request bean, call the model, then subscribe through subscribeWithLifecycle with a
 * CallbackObserver bound to lifecycleProvider and the current view. The wish-gift methods chain a
 * second model call, so the view receives a refreshed wish list rather than the action's own
 * response. Chat history, mute and kick calls bypass the model and go to ChatRoomManager or
 * LiveRoomManager. Successful gift sends also push the new diamond balance and communication
 * duration into DiamondServiceFacade and UserServiceFacade, which other screens share.
 */
package com.brideno.live.mvp.presenter

import android.content.Context
import app.net.CallbackObserver
import app.net.subscribeWithLifecycle
import app.toast.AppContext
import app.toast.AppUtils
import app.toast.ToastUtils
import com.brideno.common.ext.createFilePart
import com.brideno.common.gson.GSONFactory
import com.brideno.common.logcat.Logger
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.protocol.BaseReq
import com.brideno.live.mvp.bean.ActionRecord
import com.brideno.live.mvp.bean.ActionRecordResp
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.GetWishGiftListReq
import com.brideno.live.mvp.bean.LiveRegardReq
import com.brideno.live.mvp.bean.LiveUseInfoReq
import com.brideno.live.mvp.bean.LiveUserInfoResp
import com.brideno.live.mvp.bean.SendGiftReq
import com.brideno.live.mvp.bean.SendGiftRespData
import com.brideno.live.mvp.bean.TaskReceiveReq
import com.brideno.live.mvp.bean.UserDiamondResp
import com.brideno.live.mvp.bean.UserIdReq
import com.brideno.live.mvp.bean.WishActionReq
import com.brideno.live.mvp.bean.WishGiftActionResp
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.bean.WshGiftFlagRe
import com.brideno.live.mvp.bean.MineLiveDataResp
import com.brideno.live.mvp.model.LiveModel
import com.brideno.live.sdk.rtm.ChatRoomManager
import com.brideno.live.services.DiamondServiceFacade
import com.brideno.live.services.UserServiceFacade
import com.brideno.live.ui.dialog.CurrentLiveDataBottomDialog
import com.brideno.live.ui.helper.GiftHelper
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import io.reactivex.Single
import contract.LiveRoomListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import live.rtc.LiveRoomManager
import message.HostStatusMessage as TextWithRoleAttachmentMessage
import tang.hlcc.chuchu.R

class LivePresenter : BasePresenter<LiveRoomListener, LiveModel>() {
    /**
     * Wraps the local video file as a multipart part with the form field name "video" and submits
     * it as a become-host application. The response goes to the view's onVideoUploaded.
     */
    fun uploadVideo(fileName: String, userInfoIntroduceVideoFilePath: String) {
        val mPartVideo = userInfoIntroduceVideoFilePath.createFilePart(fileName, "video")
        val user = mModel.applyBecomeHost(mPartVideo)

        user.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { v: BaseRespData ->
                getView()?.onVideoUploaded(v)
            }
        )
    }

    /**
     * The context is used only to show the bottom dialog with the returned liveDataDTO; nothing is
     * passed to the view.
     */
    fun fetchLiveData(context: Context, channelName: String) {

        val user = mModel.fetchMineLiveData(channelName);

        user.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { v: MineLiveDataResp ->
                CurrentLiveDataBottomDialog.show(context, v.liveDataDTO);
            }
        )
    }

    /**
     * The vararg user ids are packed into a single LiveUseInfoReq, so one request covers every id
     * given. The full response goes to onSuccess.
     */
    fun fetchUserInfo(vararg userLists: Int, onSuccess: (v: LiveUserInfoResp) -> Unit) {
        val userInfo = mModel.fetchLiveUserInfo(LiveUseInfoReq(userLists))

        userInfo.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { onSuccess(it) }
        )
    }

    /**
     * Runs on Dispatchers.IO and emits exactly one list per collection, or an empty list when the
     * history call does not return code 200.
     */
    fun pullMessageHistoryEx(
        lastUpdateTime: Long,
        roomId: String
    ): Flow<List<TextWithRoleAttachmentMessage>> =
        flow {
            val messageHistory = ChatRoomManager.pullMessageHistory(lastUpdateTime, roomId)
            if (messageHistory.code == 200) {
                // The fetched messages are reversed, then only those whose attachment is the role
                // text message type are kept. For example, [A(role text), B(other), C(role text)]
                // becomes [C, A].
                val result = (messageHistory.data as MutableList<ChatRoomMessage>).reversed()
                    .filter { it.attachment is TextWithRoleAttachmentMessage }
                    .map { it.attachment as TextWithRoleAttachmentMessage }
                emit(result)
            } else {
                emit(listOf())
            }
        }.flowOn(Dispatchers.IO)

    /**
     * Covers all four combinations of the RTM result and the forbidden flag, so every mute or
     * unmute attempt ends in exactly one success or failure toast.
     */
    fun muteUser(userId: String, forbidden: Boolean) {
        LiveRoomManager.loginRtmWithFlag(userId, forbidden) {
            if (it && forbidden) {
                ToastUtils.showShortToast("禁言成功!")
            }
            if (!it && forbidden) {
                ToastUtils.showShortToast("禁言失败!")
            }
            if (it && !forbidden) {
                ToastUtils.showShortToast("取消禁言成功!")
            }
            if (!it && !forbidden) {
                ToastUtils.showShortToast("取消禁言失败!")
            }
        }
    }

    /**
     * onResult runs before the toast, so the caller learns the outcome whether it was a success or
     * a failure.
     */
    fun kickUser(userId: String, onResult: (Boolean) -> Unit) {
        LiveRoomManager.loginRtm(userId) {
            onResult(it)
            if (it) {
                ToastUtils.showShortToast("踢出成功!")
            } else {
                // Falls back to an empty toast text when no application context is available.
                ToastUtils.showShortToast(
                    AppContext.getApplication()?.getString(R.string.kick_failed) ?: ""
                )
            }
        }
    }

    fun receiveTask(req: TaskReceiveReq, result: (v: BaseRespData) -> Unit) {
        val netCall = mModel.receiveLiveTask(req)
        netCall.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) {
                result(it)
            }
        )
    }

    /**
     * When there is no network, the method shows a toast and returns without sending anything, and
     * onResult is never called.
     */
    fun sendGift(
        context: Context, req: SendGiftReq, onResult: (v: SendGiftRespData) -> Unit
    ) {
        if (!AppUtils.isNetworkConnected()) {
            ToastUtils.showShortToast("网路不可用")
            return
        }
        val sendGiftReq = mModel.sendGift(req)
        sendGiftReq.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView()
            ) {
                // Code 0 means success. The account info and available duration objects are
                // converted into Gson JSON trees, because the facades take JsonObject values.
                if (it.code == 0) {
                    val element = GSONFactory.gson.toJsonTree(it.accountInfoDTO).asJsonObject
                    DiamondServiceFacade.updateDiamondBalance(element)

                    val asJsonObject =
                        GSONFactory.gson.toJsonTree(it.availableDuration).asJsonObject
                    UserServiceFacade.setCommunication(asJsonObject)
                } else {
                    ToastUtils.showShortToast(it.msg)
                    // Besides the message toast, this specific code also opens the recharge
                    // confirmation dialog. The dialog's callback only logs.
                    if (it.code == 30001037) {//弹出充值确认
                        DiamondServiceFacade.showConfirmDialog(context, "开始充值", "") {
                            Logger.debug("充值成功>>>>"+it)
                        }
                    }
                }
                // Called after either branch, so callers must check the code themselves before
                // treating the send as successful.
                onResult(it)
            }
        )
    }

    /**
     * Follows the same flow as sendGift but also drives the gift panel through giftHelper on
     * failure.
     */
    fun sendGiftWithHelper(
        context: Context,
        giftHelper: GiftHelper,
        req: SendGiftReq,
        onResult: (v: SendGiftRespData) -> Unit
    ) {
        if (!AppUtils.isNetworkConnected()) {
            ToastUtils.showShortToast("网路不可用")
            return
        }
        val sendGiftReq = mModel.sendGift(req)
        sendGiftReq.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider,
                getView()
            ) {
                if (it.code == 0) {
                    val element = GSONFactory.gson.toJsonTree(it.accountInfoDTO).asJsonObject
                    DiamondServiceFacade.updateDiamondBalance(element)

                    val asJsonObject =
                        GSONFactory.gson.toJsonTree(it.availableDuration).asJsonObject
                    UserServiceFacade.setCommunication(asJsonObject)
                } else {
                    ToastUtils.showShortToast(it.msg)
                    // For the recharge code, the gift dialog is dismissed before the recharge
                    // confirmation opens. Any other failure instead re-dispatches the selection of
                    // tab index 1.
                    if (it.code == 30001037) {//弹出充值确认
                        giftHelper.dismissDialog()
                        DiamondServiceFacade.showConfirmDialog(context, "开始充值", "") {
                            Logger.debug("充值成功>>>>"+it)
                        }
                    }else{
                        giftHelper.reDispatchTabSelected(1)
                    }
                }
                onResult(it)
            }
        )
    }

    /**
     * Builds a UserIdReq from the target user and channel and sends it through joinLiveAsAudience.
     * The raw response goes to onSuccess.
     */
    fun setManager(
        liveUserId: String, channelName: String, onSuccess: (v: BaseRespData) -> Unit
    ) {
        val req = UserIdReq(liveUserId, channelName)
        val netCall = mModel.joinLiveAsAudience(req)
        netCall.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) {
                onSuccess(it)
            }
        )
    }


    /**
     * Loads the wish gift list for the channel and delivers it to onWishGiftLoaded. The other two
     * wish methods below deliver to the same callback.
     */
    fun fetchWishGiftList(channelName: String) {
        val req = GetWishGiftListReq(channelName = channelName)
        mModel.fetchWishGiftList(req).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { getView()?.onWishGiftLoaded(it) }
        )
    }

    fun fetchAppGiftList() {
        mModel.fetchGiftList().subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { getView()?.onGiftListLoaded(it) }
        )
    }

    fun fetchLiveTypes() {
        mModel.fetchLiveTypes().subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { getView()?.onLiveTypesLoaded(it) }
        )
    }

    /**
     * Sends an empty BaseReq, so the request carries no parameters of its own.
     */
    fun fetchLiveTaskDetail() {
        mModel.fetchLiveTaskDetail(BaseReq()).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { getView()?.onTaskDetailLoaded(it) }
        )
    }

    fun startLive(
        title: String?,
        declaration: String?,
        coverUrl: String?,
        liveType: String
    ){
        // With a null coverUrl no file part is built and null is passed to the model. Otherwise
        // the cover is uploaded as "liveFile.jpg" under the field "liveFile".
        val mCoverFileDeferred = coverUrl?.let {
            coverUrl.createFilePart("liveFile.jpg", "liveFile")
        }
        mModel.startLive(title, declaration, mCoverFileDeferred, liveType).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) {
                getView()?.onStartLiveSuccess(it)
            })
    }

    fun closeLive(onSuccess: (v: BaseRespData) -> Unit) {
        val netCall = mModel.closeLive()
        netCall.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) {
                onSuccess(it)
            }
        )
    }

    /**
     * Only the first entry of userGradeDTOList reaches the view, even when several ids are
     * requested. The list must be non-empty, since first() throws on an empty list.
     */
    fun fetchUserGrades(vararg userLists: Int) {
        val req = LiveUseInfoReq(userLists)
        mModel.fetchLiveUserInfo(req).subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { v: LiveUserInfoResp ->
                getView()?.onUserGradesLoaded(v.userGradeDTOList.first())
            }
        )
    }

    /**
     * When the caller omits actionType, the record is sent as "EXIT_LIVE".
     */
    fun sendActionRecord(
        channelName: String,
        actionType: String = "EXIT_LIVE",
        onSuccess: (ActionRecordResp) -> Unit
    ) {
        val record = ActionRecord(channelName, actionType)
        val sendActionRecord = mModel.fetchActionRecord(record)
        sendActionRecord.subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView()) { v: ActionRecordResp -> onSuccess(v) })
    }

    fun sendRegard(req: LiveRegardReq, result: (v: BaseRespData) -> Unit) {
        val subscribe = mModel.regardUser(req)
        subscribe.subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView()) { result(it) })
    }

    /**
     * The balance is stored and the runnable runs only on code 0. Any other code shows the server
     * message and skips the runnable.
     */
    fun refreshDiamondBalance(runnable: Runnable) {
        mModel.fetchUserDiamondBalance().subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { it: UserDiamondResp ->
                if (it.code != 0) {
                    ToastUtils.showShortToast(it.msg)
                } else {
                    DiamondServiceFacade.setBalance(it.alreadyDiamondBal)
                    runnable.run()
                }
            }
        )
    }

    /**
     * The flag is sent as its string form. flatMap starts the wish list fetch only after the flag
     * update succeeds, and only that list reaches the view.
     */
    fun loadWishGiftFlag(wishGiftFlag: Int, channelName: String) {
        val map = WshGiftFlagRe(wishGiftFlag.toString());
        val updateWshGiftFlag = mModel.updateWshGiftFlag(map).flatMap { mModel.fetchWishGiftList(GetWishGiftListReq(channelName)) }
        updateWshGiftFlag.subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView()) { getView()?.onWishGiftLoaded(it) })
    }

    /**
     * The same wishGiftId is passed in both id positions of WishActionReq, with giftId in the
     * third. The list is then refetched so the view shows the state after the action.
     */
    fun performWishAction(channelName: String, wishGiftId: String, userReceivableStatus: Int, giftId: Int) {

        val flatMap = mModel.wishGiftAction(WishActionReq(wishGiftId, userReceivableStatus, giftId, wishGiftId))
            .flatMap { mModel.fetchWishGiftList(GetWishGiftListReq(channelName)) }

        flatMap.subscribeWithLifecycle(CallbackObserver(lifecycleProvider, getView()) { getView()?.onWishGiftLoaded(it) })
    }

    /**
     * Decides whether giftId is already wished by fetching the channel's wish list, then sends a
     * wish action built from that decision.
     */
    fun wishGiftAction(channelName: String, giftId: String, userReceivableStatus: Int, onSuccess: (v: WishGiftActionResp) -> Unit) {

        // These two locals are captured and written by checkStatus, then read inside the later
        // flatMap. They are fresh for each call, so separate calls do not share them.
        var tmpWishGiftJson = giftId;
        var tmpGiftId: String? = giftId;

        // 已在心愿列表中的礼物用其心愿 id 且状态为 2，否则状态为 1
        val checkStatus = { it: WishGiftResp ->
            Single.just(
                it.wishGiftList.firstOrNull { it.giftId.toString() == giftId }?.let {
                    // A match swaps in the wish entry's own id and clears the gift id. For
                    // example, giftId "15" matching an entry with id 42 yields wish id "42", gift
                    // id null and state 2. With no match, both stay "15" and the state is 1. If
                    // several entries match, only the first counts.
                    tmpWishGiftJson = "${it.id}";
                    tmpGiftId = null;
                    2
                } ?: 1
            )
        }


        // The values must be read inside this lambda rather than before the chain is built,
        // because checkStatus writes them only after the list arrives.
        val netCall = mModel.fetchWishGiftList(GetWishGiftListReq(channelName)).flatMapSingle(checkStatus).flatMap { wishState: Int ->

            val defaultId = tmpGiftId

            val wishGiftIdNew = tmpWishGiftJson

            // The computed state goes in the third position and the caller's userReceivableStatus
            // in the second.
            val req = WishActionReq(wishGiftIdNew, userReceivableStatus, wishState, defaultId)

            mModel.wishGiftAction(req)
        }
        netCall.subscribeWithLifecycle(
            CallbackObserver(lifecycleProvider, getView()) { v: WishGiftActionResp -> onSuccess(v) }
        )
    }
}
