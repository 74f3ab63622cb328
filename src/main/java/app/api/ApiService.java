/*
 * Declares the app's general Retrofit endpoints for login, accounts, payments, calls, gifts,
 * messages and uploads. Almost every method POSTs one of three things: a caller-built Gson
 * JsonObject, a list of multipart parts, or nothing. It returns an RxJava Observable of the
 * untyped OutputBean envelope, so the caller supplies the field names and reads the result.
 * Requests go out only when the Observable is subscribed, once per subscription. There are two
 * exceptions. download is a streaming GET returned as a plain Call, and getClientIp is a GET of
 * cityjson whose JSON comes back raw.
 */
package app.api;

import com.google.gson.JsonObject;
import com.stone.destiny.network.OutputBean;

import io.reactivex.Observable;

import java.util.List;

import kotlin.jvm.JvmSuppressWildcards;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import androidx.annotation.NonNull;

/**
 * Paths without a leading slash resolve under the base URL's path. getSystemMessageCount's path
 * starts with a slash, so Retrofit resolves it against the host root instead. Some methods share a
 * path: updateAudioVideoFlag and updateAudioVideoFlagSecond post to the same URL, and
 * randomSelectServer uses the path of SquareApi.getCustomerServiceInfo. In download, the url
 * replaces the base URL for that call. A null range leaves the Range header out, so the whole file
 * is fetched. A range such as bytes=1024- asks only for the data from byte 1024 on.
 */
public interface ApiService {

    /**
     * 获取钱包余额
     */
    @POST("app/user/getUserAccountBalance")
    @NonNull
    Observable<OutputBean> getUserAccountBalance();


    /**
     * 系统消息列表
     */
    @POST("app/SystemMessage/querySystemMessage")
    @NonNull
    Observable<OutputBean> querySystemMessage(@Body @NonNull JsonObject body);

    /**
     * 星级评价
     */
    @POST("app/AudioAndVideo/audioAndVideoEvaluate")
    @NonNull
    Observable<OutputBean> audioAndVideoEvaluate(@Body @NonNull JsonObject body);


    /**
     * 动态列表
     */
    @POST("app/square/getSquareList")
    @NonNull
    Observable<OutputBean> getSquareList(@Body @NonNull JsonObject body);

    /**
     * breakdown
     */
    @Multipart
    @POST("app/breakdown")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> uploadBreakdown(@NonNull @Part List<MultipartBody.Part> params);

    /**
     * app/realPersonInformation/videoAuthentication
     */
    @POST("app/realPersonInformation/videoAuthentication")
    @NonNull
    Observable<OutputBean> submitVideoAuthentication(@Body @NonNull JsonObject body);

    /**
     * 连接
     */
    @Multipart
    @POST("app/connecting")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> uploadConnecting(@NonNull @Part List<MultipartBody.Part> params);

    /**
     * 获取首页banner
     */
    @POST("app/SystemMessage/getBanner")
    @NonNull
    Observable<OutputBean> getBanner(@Body @NonNull JsonObject param);


    /**
     * 试聊用户
     *
     * @return entity
     */
    @POST("app/WeChatLogin/freeKeyWUserId")
    @NonNull
    Observable<OutputBean> getFreeKeyWUserId(@Body @NonNull JsonObject param);

    /**
     * 上传文件
     */
    @Multipart
    @POST("app/uploadFile")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> uploadFile(@NonNull @Part List<MultipartBody.Part> params, @Query("fileType") @NonNull String fileType);


    /**
     * 是否首充
     */
    @POST("account/acc/isFirstRecharge")
    @NonNull
    Observable<OutputBean> isFirstRecharge(@Body @NonNull JsonObject param);


    /**
     * 用户 修改连接价格
     */
    @POST("app/user/updatePrice")
    @NonNull
    Observable<OutputBean> updatePrice(@Body @NonNull JsonObject param);

    /**
     * 音视频结算
     */
    @POST("app/AudioAndVideo/audioAndVideoSettlement")
    @NonNull
    Observable<OutputBean> audioAndVideoSettlement(@Body @NonNull JsonObject param);

    /**
     * 银行信息
     */
    @POST("app/bank/bankInfo")
    @NonNull
    Observable<OutputBean> getBankInfo(@Body @NonNull JsonObject param);




    /**
     * 礼物赠送
     */
    @POST("app/gift/send")
    @NonNull
    Observable<OutputBean> sendGift(@Body @NonNull JsonObject param);


    /**
     * 个人信息详情 对方
     */
    @POST("app/homepage/userHomePage")
    @NonNull
    Observable<OutputBean> getUserHomePage(@Body @NonNull JsonObject param);


    /**
     * 拉黑用户
     */
    @POST("app/user/blackUser")
    @NonNull
    Observable<OutputBean> blackUser(@Body @NonNull JsonObject param);


    /**
     * 删除银行卡信息
     */
    @POST("app/bank/deleteBank")
    @NonNull
    Observable<OutputBean> deleteBank(@Body @NonNull JsonObject param);

    /**
     * 标记对方  备注用户
     */
    @POST("app/user/setUserRemark")
    @NonNull
    Observable<OutputBean> setUserRemark(@Body @NonNull JsonObject param);

    /**
     * 打招呼记录查询
     */
    @POST("app/user/queryBeckoningRecord")
    @NonNull
    Observable<OutputBean> queryBeckoningRecord(@Body @NonNull JsonObject param);

    /**
     * 一键登录
     */
    @POST("app/OneClickLogin/login")
    @NonNull
    Observable<OutputBean> oneClickLogin(@Body @NonNull JsonObject param);


    /**
     * 支付 是否可用
     */
    @POST("account/pay/isEnable")
    @NonNull
    Observable<OutputBean> isPayEnable(@Body @NonNull JsonObject param);


    /**
     * 匹配用户
     */
    @POST("app/homepage/match")
    @NonNull
    Observable<OutputBean> matchUser(@Body @NonNull JsonObject param);


    /**
     * 获取 音视频 token
     */
    @POST("app/AudioAndVideo/getToken")
    @NonNull
    Observable<OutputBean> getAudioVideoToken(@Body @NonNull JsonObject param);

    /**
     * 消息结算
     */
    @POST("app/message/settlement")
    @NonNull
    Observable<OutputBean> settleMessage(@Body @NonNull JsonObject param);


    /**
     * 守护
     */
    @POST("h5/guard/guardSelect")
    @NonNull
    Observable<OutputBean> getGuardSelect(@Body @NonNull JsonObject param);

    /**
     * 提现密码校验
     */
    @POST("app/userPassword/checkExchangePassword")
    @NonNull
    Observable<OutputBean> checkExchangePassword(@Body @NonNull JsonObject param);


    /**
     * 设置默认招呼语
     */
    @Multipart
    @POST("app/user/setUsersDefaultWords")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> setUsersDefaultWords(@NonNull @Part List<MultipartBody.Part> params);



    /**
     * 随机选择服务
     */
    @POST("app/user/randomSelectServer")
    @NonNull
    Observable<OutputBean> randomSelectServer(@Body @NonNull JsonObject param);




    /**
     * 文字打招呼
     *
     * @return entity
     */
    @POST("app/message/beckoning")
    @NonNull
    Observable<OutputBean> beckoningMessage(@Body @NonNull JsonObject param);


    /**
     * 加入团队
     */
    @POST("app/invite/joinTeam")
    @NonNull
    Observable<OutputBean> joinTeam(@Body @NonNull JsonObject param);


    /**
     * 查询账户交易相关信息
     */
    @POST("account/acc/tradeInfo")
    @NonNull
    Observable<OutputBean> getAccountTradeInfo(@Body @NonNull JsonObject param);

    /**
     * 提现
     */
    @POST("account/pay/draw")
    @NonNull
    Observable<OutputBean> drawPay(@Body @NonNull JsonObject param);

    /**
     * Each part in the list is added to the form in list order, under the name the part itself
     * carries. An empty list leaves the form with no parts. OkHttp's multipart builder rejects
     * that, so the call fails instead of posting.
     */
    @Multipart
    @POST("app/dataException")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> uploadDataException(@NonNull @Part List<MultipartBody.Part> params);

    /**
     * 注销账号
     */
    @POST("app/user/accountCancellation")
    @NonNull
    Observable<OutputBean> cancelAccount();

    /**
     *  直播礼物列表
     */
    @POST("app/gift/findLiveGiftList")
    @NonNull
    Observable<OutputBean> findLiveGiftList();

    /**
     *  换绑手机号 原手机号验证码的校验
     */
    @POST("app/user/originalMobileNumberCheck")
    @NonNull
    Observable<OutputBean> checkOriginalMobileNumber(@Body @NonNull JsonObject param);

    /**
     *  trade/payResult
     */
    @POST("trade/payResult")
    @NonNull
    Observable<OutputBean> getPayResult(@Body @NonNull JsonObject param);

    /**
     *  query black relation with each other
     */
    @POST("app/user/queryBlackRelation")
    @NonNull
    Observable<OutputBean> queryBlackRelation(@Body @NonNull JsonObject param);


    /**
     * This hits a different path from getHomeNewUsers under app/homepage. Results from one are not
     * a subset of the other's request, and each takes its own body.
     */
    @POST("app/homepage/getHomeUsers")
    @NonNull
    Observable<OutputBean> getHomeUsers(@Body @NonNull JsonObject param);

    /**
     * This is one of several calls under app/AudioAndVideo. It sends the caller's JsonObject
     * unchanged, so the field names must match what that path expects.
     */
    @POST("app/AudioAndVideo/queryCallConsumptionDetails")
    @NonNull
    Observable<OutputBean> queryCallConsumptionDetails(@Body @NonNull JsonObject param);


    /**
     * 黑名单
     */
    @POST("app/user/queryBlackUserList")
    @NonNull
    Observable<OutputBean> queryBlackUserList(@Body @NonNull JsonObject param);


    /**
     * 用户积分记录
     */
    @POST("basePoint/pointPage")
    @NonNull
    Observable<OutputBean> getPointPage(@Body @NonNull JsonObject param);

    /**
     * 小方舟 身份校验
     */
    @POST("trade/xfsVerifyCode")
    @NonNull
    Observable<OutputBean> verifyXfsCode(@Body @NonNull JsonObject param);

    /**
     * ocr
     */
    @Multipart
    @POST("app/realPersonInformation/idCardOcr")
    @JvmSuppressWildcards
    @NonNull
    Observable<OutputBean> uploadIdCardOcr(@NonNull @Part("filePros\";filename=\"idCardFront.jpg") RequestBody idCardFront, @NonNull @Part("fileCons\";filename=\"idCardBack.jpg") RequestBody idCardBack);

    /**
     * 撤回提现申请
     */
    @POST("account/pay/cancelDraw")
    @NonNull
    Observable<OutputBean> cancelDraw(@Body @NonNull JsonObject param);

    /**
     * 隐身功能
     */
    @POST("app/user/setStealth")
    @NonNull
    Observable<OutputBean> setStealth(@Body @NonNull JsonObject param);


    /**
     * 手机号注册登录信息
     */
    @POST("app/user/loginReginfo")
    @NonNull
    Observable<OutputBean> loginReginfo(@Body @NonNull JsonObject param);

    /**
     * 手机号登录 输入手机号+验证码
     */
    @POST("app/user/login")
    @NonNull
    Observable<OutputBean> login(@Body @NonNull JsonObject param);

    /**
     * 通知 音视频服务 拆除channel
     * app/AudioAndVideo/channelDestructionNotification
     */
    @POST("app/AudioAndVideo/channelDestructionNotification")
    @NonNull
    Observable<OutputBean> channelDestructionNotification(@Body @NonNull JsonObject param);

    /**
     *   验证验证码的正确性 手机验证码
     */
    @POST("app/user/loginVerification")
    @NonNull
    Observable<OutputBean> loginVerification(@Body @NonNull JsonObject param);

    /**
     *  showWeChat: Boolean , weChat: String ,
     */
    @POST("app/WeChatLogin/setWeChat")
    @NonNull
    Observable<OutputBean> setWeChat(@Body @NonNull JsonObject param);

    /**
     * The JsonObject is sent as the request body as it is. Nothing in this interface checks or
     * fills its fields.
     */
    @POST("app/user/reportingUsers")
    @NonNull
    Observable<OutputBean> reportUser(@Body @NonNull JsonObject param);

    /**
     * 添加银行卡
     */
    @POST("app/bank/addBank")
    @NonNull
    Observable<OutputBean> addBank(@Body @NonNull JsonObject param);

    /**
     * The path differs from matchUser, which posts to app/homepage/match. The two are separate
     * endpoints, and neither one falls back to the other.
     */
    @POST("app/homepage/freeMatch")
    @NonNull
    Observable<OutputBean> freeMatch(@Body @NonNull JsonObject param);

    /**
     * 随机昵称
     */
    @POST("app/user/randomNickname")
    @NonNull
    Observable<OutputBean> randomNickname(@Body @NonNull JsonObject param);

    /**
     * 清除文件
     */
    @POST("app/deleteFile")
    @NonNull
    Observable<OutputBean> deleteFile(@Body @NonNull JsonObject param);


    /**
     * 获取支付宝支付串
     */
    @POST("trade/alipay")
    @NonNull
    Observable<OutputBean> alipayTrade(@Body @NonNull JsonObject param);


    /**
     * 查询其他钻石信息
     */
    @POST("account/acc/otherDiaInfo")
    @NonNull
    Observable<OutputBean> getOtherDiamondInfo(@Body @NonNull JsonObject param);


    /**
     *
     * Form:
     *
     * curPage: Int,  //当前页
     * pageSize: Int　　//每页多少数据
     *
     * 查询好友列表接口
     */
    @POST("app/user/queryCloseFriendList")
    @NonNull
    Observable<OutputBean> queryCloseFriendList(@Body @NonNull JsonObject param);

    /**
     * 小方舟 通道
     */
    @POST("account/acc/drawInfo")
    @NonNull
    Observable<OutputBean> getDrawInfo(@Body @NonNull JsonObject param);

    /**
     * app/user/queryQiyUser 查询用户信息
     */
    @POST("app/user/queryQiyUser")
    @NonNull
    Observable<OutputBean> getUserInfo();

    /**
     * 支付接口 方舟 校验
     */
    @POST("trade/xfsVerify")
    @NonNull
    Observable<OutputBean> verifyXfs(@Body @NonNull JsonObject param);


    /**
     * 忘记密码请求角色
     */
    @POST("app/userPassword/forgotPasswordCheckBody")
    @NonNull
    Observable<OutputBean> checkForgotPasswordBody(@Body @NonNull JsonObject param);


    /**
     * 获取系统消息数量
     */
    @POST("/app/SystemMessage/getSystemMessageCount")
    @NonNull
    Observable<OutputBean> getSystemMessageCount(@Body @NonNull JsonObject param);


    /**
     * 获取折扣礼物列表
     */
    @POST("app/gift/findDiscountGiftList")
    @NonNull
    Observable<OutputBean> findDiscountGiftList();


    /**
     * 请求在线提示
     */
    @POST("app/homepage/queryOnlineNotice")
    @NonNull
    Observable<OutputBean> queryOnlineNotice(@Body @NonNull JsonObject param);

    /**
     *  检查更新
     */
    @POST("app/SystemMessage/updateApp")
    @NonNull
    Observable<OutputBean> updateApp(@Body @NonNull JsonObject param);


    /**
     * 设置 提现密码
     */
    @POST("app/userPassword/setExchangePassword")
    @NonNull
    Observable<OutputBean> setExchangePassword(@Body @NonNull JsonObject param);

    /**
     * weChatCloseValue: Boolean
     */
    @POST("app/WeChatLogin/setWeChatCloseValue")
    @NonNull
    Observable<OutputBean> setWeChatCloseValue(@Body @NonNull JsonObject param);


    /**
     * 获取金币信息
     */
    @POST("account/acc/goldInfo")
    @NonNull
    Observable<OutputBean> getGoldInfo(@Body @NonNull JsonObject body);

    /**
     * 查询资金明细
     *
     * @return entity
     */
    @POST("app/user/getConsumeDetailed")
    @NonNull
    Observable<OutputBean> getConsumeDetailed(@Body @NonNull JsonObject body);

    /**
     * 创建视频连接
     */
    @POST("app/AudioAndVideo/createVideoConnection")
    @NonNull
    Observable<OutputBean> createVideoConnection(@Body @NonNull JsonObject body);

    /**
     * 查询打招呼次数
     */
    @POST("app/user/queryBeckoningCount")
    @NonNull
    Observable<OutputBean> queryBeckoningCount();

    /**
     * 修改video audio 按钮状态
     *
     * @return entity
     */
    @POST("app/AudioAndVideo/updateAudioAndVideoFlag")
    @NonNull
    Observable<OutputBean> updateAudioVideoFlag(@Body @NonNull JsonObject param);


    /**
     * 获取默认招呼语
     */
    @POST("app/user/getUsersDefaultWords")
    @NonNull
    Observable<OutputBean> getUsersDefaultWords();

    /**
     * 微信登录
     */
    @POST("app/WeChatLogin/login")
    @NonNull
    Observable<OutputBean> loginWeChat(@Body @NonNull JsonObject param);

    /**
     * app/homepage/updateHiddenAddress 是否隐藏地址
     */
    @POST("app/homepage/updateHiddenAddress")
    @NonNull
    Observable<OutputBean> updateHiddenAddress(@Body @NonNull JsonObject param);

    /**
     * 获取 用户通话价格
     */
    @POST("app/user/getUserPrice")
    @NonNull
    Observable<OutputBean> getUserPrice(@Body @NonNull JsonObject param);

    /**
     * 发送验证码
     */
    @POST("app/WeChatLogin/sendVerificationCode")
    @NonNull
    Observable<OutputBean> sendVerificationCode(@Body @NonNull JsonObject param);

    /**
     * 查询额外的 新主播数据
     */
    @POST("app/homepage/getHomeNewUsers")
    @NonNull
    Observable<OutputBean> getHomeNewUsers(@Body @NonNull JsonObject param);

    /**
     * 修改audio video 状态
     */
    @POST("app/AudioAndVideo/updateAudioAndVideoFlag")
    @NonNull
    Observable<OutputBean> updateAudioVideoFlagSecond(@Body @NonNull JsonObject param);

    /**
     * 充值记录
     */
    @POST("account/acc/rechargeInfo")
    @NonNull
    Observable<OutputBean> getRechargeInfo(@Body @NonNull JsonObject param);

    /**
     *
     * h5/guard/create
     * {
     *     "guardType":"1",
     *     "payType":"type_diamond",
     *     "channel":"wechat"
     * }
     */
    @POST("h5/guard/create")
    @NonNull
    Observable<OutputBean> createGuard(@Body @NonNull JsonObject param);

    /**
     * 换绑手机号 新手机号验证码式 校验
     */
    @POST("app/user/newMobileNumberCheck")
    @NonNull
    Observable<OutputBean> checkNewMobileNumber(@Body @NonNull JsonObject param);



    /**
     * 获取可用时长
     */
    @POST("app/AudioAndVideo/getAvailableDuration")
    @NonNull
    Observable<OutputBean> getAvailableDuration(@Body @NonNull JsonObject param);

    /**
     * 查询访客
     */
    @POST("app/homepage/getVisitors")
    @NonNull
    Observable<OutputBean> getVisitors(@Body @NonNull JsonObject param);


    /**
     * 获取用户是否已经存在
     * app/user/getUserExistFlag
     */
    @POST("app/user/getUserExistFlag")
    @NonNull
    Observable<OutputBean> getUserExistFlag(@Body @NonNull JsonObject param);


    /**
     * 获取用户卡片
     */
    @POST("app/gift/getUserCard")
    @NonNull
    Observable<OutputBean> getUserCard();

    /**
     * 获取礼物列表
     */
    @POST("app/gift/findGiftList")
    @NonNull
    Observable<OutputBean> findGiftList();

    /**
     * 更新系统消息标记
     */
    @POST("app/SystemMessage/updateSystemMessageState")
    @NonNull
    Observable<OutputBean> updateSystemMessageState(@Body @NonNull JsonObject param);


    /**
     *feedback: String  // 反馈信息
     * app/user/userFeedback
     */
    @POST("app/user/userFeedback")
    @NonNull
    Observable<OutputBean> userFeedback(@Body @NonNull JsonObject param);


    /**
     * 绑定微信
     */
    @POST("app/WeChatLogin/bindWeChat")
    @NonNull
    Observable<OutputBean> bindWeChat(@Body @NonNull JsonObject param);

    /**
     * 银行信息列表
     */
    @POST("app/bank/bankList")
    @NonNull
    Observable<OutputBean> getBankList(@Body @NonNull JsonObject param);

    /**
     * 在线提示
     * app/homepage/onlineNotice
     */
    @POST("app/homepage/onlineNotice")
    @NonNull
    Observable<OutputBean> onlineNotice(@Body @NonNull JsonObject param);

    /**
     *
     * app/gift/lmtRemove
     */
    @POST("app/gift/lmtRemove")
    @NonNull
    Observable<OutputBean> lmtRemoveGift(@Body @NonNull JsonObject param);


    /**
     * 获取微信支付订单
     */
    @POST("trade/getWxOrder")
    @NonNull
    Observable<OutputBean> getWxOrder(@Body @NonNull JsonObject param);


    /**
     * 获取提示
     */
    @POST("app/SystemMessage/getTips")
    @NonNull
    Observable<OutputBean> getTips();


    /**
     * 校验验证码的正确性 微信验证码
     */
    @POST("app/WeChatLogin/verificationCode")
    @NonNull
    Observable<OutputBean> verifyWeChatCode(@Body @NonNull JsonObject param);


    /**
     * 钻石返点
     */
    @POST("account/acc/diamondTap")
    @NonNull
    Observable<OutputBean> diamondTap(@Body @NonNull JsonObject param);


    /**
     * 文件下载（Range 断点续传）
     */
    @retrofit2.http.Streaming
    @retrofit2.http.GET
    retrofit2.Call<okhttp3.ResponseBody> download(@retrofit2.http.Url String url, @retrofit2.http.Header("Range") String range);


    /**
     * 客户端 IP（{cip}）
     */
    @retrofit2.http.GET("cityjson")
    io.reactivex.Observable<JsonObject> getClientIp();


    /**
     * 同步用户性别
     */
    @POST("app/user/syncUserSex")
    @NonNull
    Observable<OutputBean> syncUserSex(@Body @NonNull JsonObject param);
}
