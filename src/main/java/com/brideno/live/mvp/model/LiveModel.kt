/*
 * Wraps the live-room endpoints of LiveApi as RxJava Observables for code that uses this
 * RoomInfoModel implementation. Most methods follow one pipeline: the api call, then
 * DiamondServiceFacade.getTransformer() applied through compose, then a map that unwraps the data
 * field of the response envelope. Where the when has only an else branch, data is emitted for any
 * code and the caller must judge the result from its fields. Where it has a 200 branch, any other
 * code becomes a WrapperException error. fetchMineLiveData gets its data from LiveDataModel
 * instead and has no unwrap step.
 */
package com.brideno.live.mvp.model

import api.LiveApi
import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.protocol.BaseReq
import com.brideno.common.net.ApiClient
import com.brideno.live.mvp.bean.ActionRecord
import com.brideno.live.mvp.bean.ActionRecordResp
import com.brideno.live.mvp.bean.AppGiftData
import com.brideno.live.mvp.bean.BaseRespData
import com.brideno.live.mvp.bean.GetWishGiftListReq
import com.brideno.live.mvp.bean.LiveRegardReq
import com.brideno.live.mvp.bean.LiveTaskDetailResp
import com.brideno.live.mvp.bean.LiveTypeResp
import com.brideno.live.mvp.bean.LiveUseInfoReq
import com.brideno.live.mvp.bean.LiveUserInfoResp
import com.brideno.live.mvp.bean.SendGiftReq
import com.brideno.live.mvp.bean.SendGiftRespData
import com.brideno.live.mvp.bean.StartUpLiveResp
import com.brideno.live.mvp.bean.TaskReceiveReq
import com.brideno.live.mvp.bean.UserDiamondResp
import com.brideno.live.mvp.bean.UserIdReq
import com.brideno.live.mvp.bean.WishActionReq
import com.brideno.live.mvp.bean.WishGiftActionResp
import com.brideno.live.mvp.bean.WishGiftResp
import com.brideno.live.mvp.bean.WshGiftFlagRe
import com.brideno.live.services.DiamondServiceFacade
import io.reactivex.Observable
import mvp.RoomInfoModel
import okhttp3.MultipartBody
import org.json.JSONObject

/**
 * Live room requests. A response without data maps to an instance created without
 * calling a constructor; some calls also reject any code other than 200.
 */
class LiveModel : RoomInfoModel {

    /**
     * Built lazily, so the service is created through the ApiClient singleton only on the first
     * request and is then reused by every method.
     */
    private val api: LiveApi by lazy { ApiClient.getInstance().createService(LiveApi::class.java) }
    /**
     * Used only by fetchMineLiveData, so it is created only when that method is first called.
     */
    private val liveDataModel: LiveDataModel by lazy { LiveDataModel() }

    /**
     * The when has only an else branch, so every response code reaches the data. For example, code
     * 500 with null data still emits an instance whose fields hold JVM defaults (null, 0, false),
     * because no constructor or property initializer runs.
     */
    fun checkDebutCondition(): Observable<BaseRespData?> = api.checkDebutCondition().
    compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

    /**
     * Same unchecked mapping as checkDebutCondition: t.code is dropped, so the subscriber sees
     * only the fields of the emitted object.
     */
    fun closeLive(): Observable<BaseRespData?> = api.closeLive().
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

    fun sendGift(req: SendGiftReq): Observable<SendGiftRespData?> = api.sendGift(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(SendGiftRespData::class.java)
        } as SendGiftRespData?
    }

    /**
     * Only code 200 emits a value. Any other code throws WrapperException with the server's code
     * and message, and map turns that throw into onError for the subscriber.
     */
    fun sendPopupSms(): Observable<BaseRespData> = api.userSendPopupSms().
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
            else -> throw WrapperException(t.code, t.message)
        } as BaseRespData
    }


    /**
     * Same 200-only rule as sendPopupSms. With a 200 response and null data, the subscriber still
     * gets a non-null default instance.
     */
    fun updateWshGiftFlag(req: WshGiftFlagRe): Observable<BaseRespData> = api.updateWshGiftFlagRe(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
            else -> throw WrapperException(t.code, t.message)
        } as BaseRespData
    }

    /**
     * A 200 response without data yields a WishGiftResp whose list fields, if any, are null rather
     * than empty, so callers should null-check them.
     */
    fun fetchWishGiftList(req: GetWishGiftListReq): Observable<WishGiftResp> = api.getWishGiftList(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:UnsafeAllocator.create().newInstance(WishGiftResp::class.java)
            else -> throw WrapperException(t.code, t.message)
        } as WishGiftResp
    }

    /**
     * Non-200 codes become errors here, so a subscriber's onError path must handle the case where
     * live types are missing.
     */
    fun fetchLiveTypes(): Observable<LiveTypeResp> = api.getLiveParam().
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:UnsafeAllocator.create().newInstance(LiveTypeResp::class.java)
            else -> throw WrapperException(t.code, t.message)
        } as LiveTypeResp
    }

    /**
     * Sends an empty JSON object as the body. On 200 with null data, it emits an empty list
     * instead of an allocated instance, so subscribers can iterate without a null check.
     */
    fun fetchGiftList(): Observable<List<AppGiftData>?> = api.getGiftLists(JSONObject()).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:emptyList<AppGiftData>()
            else -> throw WrapperException(t.code, t.message)
        } as List<AppGiftData>?
    }

    /**
     * Accepts any code, unlike the other wish-gift calls above it, which reject codes other than
     * 200.
     */
    fun wishGiftAction(req: WishActionReq): Observable<WishGiftActionResp?> = api.wishGiftAction(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(WishGiftActionResp::class.java)
        } as WishGiftActionResp?
    }

    /**
     * city, cate and cover may be null and are forwarded as given, while liveType is required. Any
     * response code is accepted.
     */
    fun startLive(city: String?, cate: String?, cover: MultipartBody.Part?, liveType: String): Observable<StartUpLiveResp?> = api.startLive(city, cate, cover, liveType)
	.compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(StartUpLiveResp::class.java)
        } as StartUpLiveResp?
    }

    /**
     * Any code is accepted. With null data, the task detail object carries only default field
     * values.
     */
    fun fetchLiveTaskDetail(req: BaseReq): Observable<LiveTaskDetailResp?> = api.getLiveTaskDetails(req)
	.compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?: UnsafeAllocator.create().newInstance(LiveTaskDetailResp::class.java)
        } as LiveTaskDetailResp?
    }

    fun receiveLiveTask(req: TaskReceiveReq): Observable<BaseRespData?> = api.liveTaskReceive(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?: UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

    /**
     * The declared type is nullable, but the elvis fallback means a 200 response never emits null.
     */
    fun fetchLiveUserInfo(req: LiveUseInfoReq): Observable<LiveUserInfoResp?> = api.getLiveUserInfo(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            200 -> t.data?:UnsafeAllocator.create().newInstance(LiveUserInfoResp::class.java)
            else -> throw WrapperException(t.code, t.message)
        } as LiveUserInfoResp?
    }

    /**
     * The video part is passed straight to the api. Any response code is mapped to data.
     */
    fun applyBecomeHost(userInfoIntroduceVideoFile: MultipartBody.Part): Observable<BaseRespData?> = api.applyBecomeHost(userInfoIntroduceVideoFile).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

    /**
     * No map step follows, so the result keeps whatever type LiveDataModel.getMineLiveData
     * produces after the transformer. That type is inferred because no return type is written.
     */
    fun fetchMineLiveData(channelName: String) = liveDataModel.getMineLiveData(channelName).
	    compose(DiamondServiceFacade.getTransformer())

    fun regardUser(req: LiveRegardReq): Observable<BaseRespData?> = api.regardUser(req).
	compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

    /**
     * The balance is emitted for any code. With null data, the allocated UserDiamondResp carries
     * field defaults rather than a server value.
     */
    fun fetchUserDiamondBalance(): Observable<UserDiamondResp?> = api.getUserDiamondBalance().compose(DiamondServiceFacade.getTransformer()).
		map { t ->
            when(t.code) {
                else -> t.data?:UnsafeAllocator.create().newInstance(UserDiamondResp::class.java)
            } as UserDiamondResp?
        }

    fun fetchActionRecord(req: ActionRecord): Observable<ActionRecordResp?> = api.actionRecord(req).
			compose(DiamondServiceFacade.getTransformer()).map { t ->
                when(t.code) {
                    else -> t.data?:UnsafeAllocator.create().newInstance(ActionRecordResp::class.java)
                } as ActionRecordResp?
            }

    /**
     * Any code is mapped to data, so a rejected join is visible only through the fields of the
     * emitted object.
     */
    fun joinLiveAsAudience(req: UserIdReq): Observable<BaseRespData?> = api.audienceJoinLive(req)
	.compose(DiamondServiceFacade.getTransformer()).map { t ->
        when(t.code) {
            else -> t.data?:UnsafeAllocator.create().newInstance(BaseRespData::class.java)
        } as BaseRespData?
    }

}
