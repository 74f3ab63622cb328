package com.stone.destiny.utils;

/**
 * Each event's identifier is its constant name. Renaming or reordering constants changes the
 * values that name() and ordinal() return.
 */
public enum AnalyticsEvent {
    // 一键登录事件
    StartOneKeyBegin, // 开始一键登录
    StartOneKeySuccess, // 一键登录成功

    StartOneKeyFail, // 一键登录失败

    // 应用下载
    ToInstall,    //进入应用下载
    RanName,      //随机新名

    // 选择性别
    CkSexMan,     //选择男性
    CkSexWomen,   //选择女性

    // 注册引导页
    CkRegister,   //立即注册
    SelectedAvatar,   //选择头像
    UploadedAvatar,   //上传头像
    RegisterSuccess,   //成功注册

    // 弹窗
    DialogRecharge,
    DialogGift,

    // 赠送礼物
    SendGiftBegin,  //开始送礼
    SendGiftSuccess,  //送礼成功
    CkRechargeWX,   //微信支付
    CkRechargeAli,  //支付宝支付

    // 呼叫界面
    CkCallAudio,
    CkCallVideo,

    // 应答界面
    CkAnswerAudio,
    CkAnswerVideo,
    CkRefuseAudio,
    CkRefuseVideo,
    CallComplete,


    //广场
    SquareRequest,
    SquareDetail,
    MatchBegin,

    //邀请页面
    CkInvitePage,

    //登录
    NewLogined,
    LoginFail, //登录失败
    ToImpInfo, //去完善信息
}
