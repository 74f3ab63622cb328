package api

import com.brideno.common.mvp.protocol.BaseReq
import com.brideno.common.mvp.protocol.BaseResp
import com.google.gson.JsonObject
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.CommentDetailResp
import com.stone.destiny.moments.mvp.api.model.CustomerServiceInfoResp
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import com.stone.destiny.moments.mvp.api.model.LabelsData
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.SquareDataBean
import com.stone.destiny.moments.mvp.api.model.SquareListReq
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Moments (square) endpoints. All are POST; bodies are JSON unless marked otherwise.
 */
interface SquareApi {
    /**
     * {token} -> a customer-service account to chat with.
     */
    @POST("app/user/randomSelectServer")
    fun getCustomerServiceInfo(@Body param: JsonObject): Observable<BaseResp<CustomerServiceInfoResp>>

    /**
     * Follow (deleteFlag "0") or unfollow ("1") regardUserId.
     */
    @POST("app/square/regardUser")
    fun regardUser(@Body req: RegardReq): Observable<BaseResp<BaseData>>

    @POST("app/square/getPushLabelList")
    fun getLabels(@Body req: BaseReq): Observable<BaseResp<LabelsData>>

    @POST("app/square/getSquarePushList")
    fun getSquareLists(@Body req: SquareListReq): Observable<BaseResp<SquareDataBean>>

    @POST("app/square/getUserPushList")
    fun getCommentByUser(@Body req: GetCommentReq): Observable<BaseResp<SquareDataBean>>

    @POST("app/square/praisePush")
    fun likeComment(@Query("pushId") pushId: String): Observable<BaseResp<BaseData>>

    @POST("app/square/cancelPraisePush")
    fun dislikeComment(@Query("pushId") pushId: String): Observable<BaseResp<BaseData>>

    @POST("app/square/deletePush")
    fun deleteComment(@Query("pushId") pushId: String): Observable<BaseResp<BaseData>>

    /**
     * Multipart: the three text parts (null ones are left out), one pictureFiles part per image
     * and at most one videoFile part.
     */
    @Multipart
    @POST("app/square/publishPush")
    fun publishSquare(
        @Part("pushText") pushText: String?,
        @Part("pushLabel") pushLabel: String?,
        @Part("locationName") locationName: String?,
        @Part pictureFiles: List<MultipartBody.Part>,
        @Part videoFile: MultipartBody.Part?
    ): Observable<BaseResp<BaseData>>

    /**
     * {pushId} -> the post; data.code "30001054" means it was deleted.
     */
    @POST("app/square/getPushDetail")
    fun getCommentDetail(@Body req: SquareListReq): Observable<BaseResp<CommentDetailResp>>
}
