/*
 * Declares the live room calls for Retrofit. Each method POSTs to a path relative to the client's
 * base URL and returns an RxJava Observable that sends the request only when subscribed, and again
 * on each new subscription. Most calls pass a typed request bean as the body. A few pass nothing,
 * and startLive and applyBecomeHost send multipart forms instead. Each answer is parsed into the
 * response bean named in the BaseResp type argument.
 */
package api

import com.brideno.common.mvp.protocol.BaseReq
import com.brideno.common.mvp.protocol.BaseResp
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
import com.brideno.live.mvp.bean.MineLiveDataReq
import com.brideno.live.mvp.bean.MineLiveDataResp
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
import io.reactivex.Observable
import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Live room requests (LiveModel, LiveDataModel). Bodies are JSON; every answer is a BaseResp.
 */
interface LiveApi {

    @POST("app/live/getMineLiveData")
    fun getMineLiveData(@Body req: MineLiveDataReq): Observable<BaseResp<MineLiveDataResp>>

    /**
     * With no parameter, Retrofit still sends a POST, but with an empty body.
     */
    @POST("app/live/checkDebutCondition")
    fun checkDebutCondition(): Observable<BaseResp<BaseRespData>>

    @POST("app/live/closeLive")
    fun closeLive(): Observable<BaseResp<BaseRespData>>

    /**
     * The answer is parsed into SendGiftRespData rather than the generic BaseRespData that the
     * simpler calls here use.
     */
    @POST("app/live/sendGift")
    fun sendGift(@Body req: SendGiftReq): Observable<BaseResp<SendGiftRespData>>

    @POST("app/live/userSendPopupSms")
    fun userSendPopupSms(): Observable<BaseResp<BaseRespData>>

    @POST("app/live/updateWishGiftFlag")
    fun updateWshGiftFlagRe(@Body req: WshGiftFlagRe): Observable<BaseResp<BaseRespData>>

    @POST("app/live/getWishGiftList")
    fun getWishGiftList(@Body req: GetWishGiftListReq): Observable<BaseResp<WishGiftResp>>

    @POST("app/live/getLiveParam")
    fun getLiveParam(): Observable<BaseResp<LiveTypeResp>>

    /**
     * Unlike its neighbours, the body is an org.json JSONObject rather than a typed bean, and the
     * answer's data is a list of gifts rather than a single object.
     */
    @POST("app/live/getGiftList")
    fun getGiftLists(@Body params: JSONObject): Observable<BaseResp<List<AppGiftData>>>

    @POST("app/live/wishGiftAction")
    fun wishGiftAction(@Body req: WishActionReq): Observable<BaseResp<WishGiftActionResp>>

    /**
     * Parts left null are not sent.
     */
    @Multipart
    @POST("app/live/startLive")
    fun startLive(
        @Part("city") city: String?,
        @Part("cate") cate: String?,
        @Part cover: MultipartBody.Part?,
        @Part("liveType") liveType: String
    ): Observable<BaseResp<StartUpLiveResp>>

    /**
     * Takes the shared BaseReq rather than a live-specific request bean.
     */
    @POST("app/live/getLiveTaskDetails")
    fun getLiveTaskDetails(@Body req: BaseReq): Observable<BaseResp<LiveTaskDetailResp>>

    @POST("app/live/liveTaskReceive")
    fun liveTaskReceive(@Body req: TaskReceiveReq): Observable<BaseResp<BaseRespData>>

    @POST("app/live/getLiveUserInfo")
    fun getLiveUserInfo(@Body req: LiveUseInfoReq): Observable<BaseResp<LiveUserInfoResp>>

    @Multipart
    @POST("app/live/applyBecomeHost")
    fun applyBecomeHost(@Part video: MultipartBody.Part): Observable<BaseResp<BaseRespData>>

    /**
     * Has the same name as SquareApi.regardUser but posts a LiveRegardReq to app/live/regardUser,
     * a different path.
     */
    @POST("app/live/regardUser")
    fun regardUser(@Body req: LiveRegardReq): Observable<BaseResp<BaseRespData>>

    /**
     * Sends an empty POST body.
     */
    @POST("app/live/getUserDiamondBalance")
    fun getUserDiamondBalance(): Observable<BaseResp<UserDiamondResp>>

    @POST("app/live/actionRecord")
    fun actionRecord(@Body req: ActionRecord): Observable<BaseResp<ActionRecordResp>>

    @POST("app/live/audienceJoinLive")
    fun audienceJoinLive(@Body req: UserIdReq): Observable<BaseResp<BaseRespData>>
}
