/*
 * Wraps the square and comment endpoints of SquareApi as RxJava Observables that emit the
 * unwrapped payload instead of the BaseResp envelope. Each public method calls one endpoint and
 * composes it with the transformer NetworkTransformer builds for the current top activity. It then
 * maps the envelope through a private, stateless mapper object. Most mappers turn a code other
 * than 200 into a WrapperException that reaches subscribers through onError, and every mapper
 * replaces a null payload with an instance allocated without running a constructor. The only
 * shared state is the lazily created service proxy, so the methods need no call order.
 */
package com.stone.destiny.moments.mvp.api

import api.SquareApi
import com.google.gson.JsonObject
import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.ext.createFilePart
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.protocol.BaseReq
import com.brideno.common.mvp.protocol.BaseResp
import com.brideno.common.net.ApiClient
import com.brideno.common.ui.activity.ActivityStack
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.adapter.comment.ComposerMediaType
import com.stone.destiny.moments.mvp.api.model.BaseData
import com.stone.destiny.moments.mvp.api.model.CommentDetailResp
import com.stone.destiny.moments.mvp.api.model.CustomerServiceInfoResp
import com.stone.destiny.moments.mvp.api.model.GetCommentReq
import com.stone.destiny.moments.mvp.api.model.LabelsData
import com.stone.destiny.moments.mvp.api.model.RegardReq
import com.stone.destiny.moments.mvp.api.model.SquareDataBean
import com.stone.destiny.moments.mvp.api.model.SquareListReq
import com.stone.destiny.network.NetworkTransformer
import app.ui.adapter.FileEntry
import mvp.RoomInfoModel
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody
import retrofit2.http.Body

class SquareModel : RoomInfoModel {
    /**
     * Created through ApiClient on first use and reused by every later call on this instance;
     * Kotlin's default lazy mode synchronizes that first creation, so concurrent first calls still
     * share one proxy.
     */
    private val apiLazy: Lazy<SquareApi> = lazy { ApiClient.getInstance().createService(SquareApi::class.java) }
    private val api: SquareApi get() = apiLazy.value

    /**
     * The top activity is read when this method runs, not when the Observable is subscribed, and
     * null is passed to the transformer when that activity is not a BaseActivity; every method
     * below does the same.
     */
    fun getCustomerServiceInfo(param: JsonObject): Observable<CustomerServiceInfoResp> =
        api.getCustomerServiceInfo(param)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(CustomerServiceInfoMapper)

    /**
     * Unlike the other calls, a failure code in the envelope does not fail this stream, so the
     * caller receives the payload or a blank BaseData and must inspect it itself.
     */
    fun regardUser(req: RegardReq): Observable<BaseData> =
        api.regardUser(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(PassThroughMapper)

    fun getLabels(@Body req: BaseReq): Observable<LabelsData> =
        api.getLabels(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(LabelsMapper)

    fun getSquareLists(req: SquareListReq): Observable<SquareDataBean> =
        api.getSquareLists(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(SquareListMapper)

    /**
     * Decodes into the same SquareDataBean as getSquareLists, through its own mapper with
     * identical rules.
     */
    fun getCommentByUser(req: GetCommentReq): Observable<SquareDataBean> =
        api.getCommentByUser(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(CommentByUserMapper)

    fun likeComment(pushId: String): Observable<BaseData> =
        api.likeComment(pushId)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(LikeCommentMapper)

    fun dislikeComment(pushId: String): Observable<BaseData> =
        api.dislikeComment(pushId)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(DislikeCommentMapper)

    fun deleteComment(pushId: String): Observable<BaseData> =
        api.deleteComment(pushId)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(DeleteCommentMapper)

    /**
     * Adds one multipart part per IMAGE entry, but every other type overwrites videoPart, so only
     * the last non-image entry is sent. For example, [image, video A, image, video B] uploads two
     * picture parts and video B. With no non-image entry, videoPart stays null and is passed as
     * null, and an empty list sends neither pictures nor video.
     */
    fun publishSquare(pushTeam: String?, pushId: String?, text: String?, medias: List<FileEntry>): Observable<BaseData> {
        val pictureParts = mutableListOf<MultipartBody.Part>()
        var videoPart: MultipartBody.Part? = null

        medias.forEach {
            if (it.type == ComposerMediaType.IMAGE) {
                pictureParts.add(it.path.createFilePart("picture.jpg", "pictureFiles"))
            } else {
                videoPart = it.path.createFilePart("video.mp4", "videoFile")
            }
        }
        return api.publishSquare(pushTeam, pushId, text, pictureParts, videoPart)
            .compose(NetworkTransformer.createTransformer(
                ActivityStack.getTopActivity() as? BaseActivity))
            .map(PublishSquareMapper)
    }

    fun getCommentDetail(req: SquareListReq): Observable<CommentDetailResp> =
        api.getCommentDetail(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(CommentDetailMapper)

    /**
     * Uses the same endpoint and request as getCommentDetail, and only the mapper differs.
     */
    fun getCommentDetailTolerant(req: SquareListReq): Observable<CommentDetailResp> =
        api.getCommentDetail(req)
            .compose(
                NetworkTransformer.createTransformer(
                    ActivityStack.getTopActivity() as? BaseActivity
                )
            )
            .map(TolerantCommentDetailMapper)

    /**
     * Throws with the envelope code and message when the code is not 200, so the error arrives in
     * onError. Otherwise it returns data, or, when data is null, an object made by Gson's
     * UnsafeAllocator. That object skips constructors and leaves every field at its JVM default
     * (null, 0, false), even fields Kotlin declares non-null.
     */
    private object CustomerServiceInfoMapper :
        Function<BaseResp<CustomerServiceInfoResp>, CustomerServiceInfoResp> {
        override fun apply(t: BaseResp<CustomerServiceInfoResp>): CustomerServiceInfoResp {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(CustomerServiceInfoResp::class.java)
        }
    }

    // A non-200 code is not treated as an error for this request.
    private object PassThroughMapper : Function<BaseResp<BaseData>, BaseData> {
        /**
         * Returns data whatever the code is, and null data again yields a constructor-less blank
         * BaseData.
         */
        override fun apply(t: BaseResp<BaseData>): BaseData {
            @Suppress("UNUSED_EXPRESSION") t.code
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java)
        }
    }

    /**
     * Same rule as CustomerServiceInfoMapper: a code other than 200 throws, and null data becomes
     * a blank LabelsData.
     */
    private object LabelsMapper : Function<BaseResp<LabelsData>, LabelsData> {
        override fun apply(t: BaseResp<LabelsData>): LabelsData {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(LabelsData::class.java)
        }
    }

    private object SquareListMapper : Function<BaseResp<SquareDataBean>, SquareDataBean> {
        override fun apply(t: BaseResp<SquareDataBean>): SquareDataBean {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(SquareDataBean::class.java)
        }
    }

    private object CommentByUserMapper : Function<BaseResp<SquareDataBean>, SquareDataBean> {
        override fun apply(t: BaseResp<SquareDataBean>): SquareDataBean {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(SquareDataBean::class.java)
        }
    }

    /**
     * Like DislikeCommentMapper and DeleteCommentMapper, this fails on any code other than 200;
     * the three are identical apart from the endpoint they serve.
     */
    private object LikeCommentMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java)
        }
    }

    private object DislikeCommentMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java)
        }
    }

    private object DeleteCommentMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java)
        }
    }

    private object CommentDetailMapper : Function<BaseResp<CommentDetailResp>, CommentDetailResp> {
        override fun apply(t: BaseResp<CommentDetailResp>): CommentDetailResp {
            if (t.code != 200) throw WrapperException(t.code, t.message)
            return t.data ?: UnsafeAllocator.create().newInstance(CommentDetailResp::class.java)
        }
    }

    private object TolerantCommentDetailMapper :
        Function<BaseResp<CommentDetailResp>, CommentDetailResp> {
        override fun apply(t: BaseResp<CommentDetailResp>): CommentDetailResp {
            // A failed response whose data code is "30001054" is passed on instead of raising an error.
            if (t.code != 200 && t.data?.code != "30001054") {
                throw WrapperException(t.code, t.message)
            }
            // A tolerated failure also ends here, so the caller gets a CommentDetailResp built
            // from the failed response and has to check its code.
            return t.data ?: UnsafeAllocator.create().newInstance(CommentDetailResp::class.java)
        }
    }

    private object PublishSquareMapper : Function<BaseResp<BaseData>, BaseData> {
        override fun apply(t: BaseResp<BaseData>): BaseData {
            if (t.code != 200)
                // The error code comes from the payload's code string, not the envelope. Data code
                // "12" gives WrapperException(12, data.msg), and missing data or code gives 1. A
                // non-numeric code makes toInt throw NumberFormatException, which also reaches the
                // subscriber through onError.
                throw WrapperException(t.data?.code?.toInt() ?: 1, t.data?.msg)
            return t.data ?: UnsafeAllocator.create().newInstance(BaseData::class.java)
        }
    }
}
