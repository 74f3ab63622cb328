package com.brideno.live.mvp.bean;

import com.brideno.common.mvp.protocol.BaseReq;

import xl.e_2;

/**
 * 我的直播间 管理的 直播间列表
 */
public final class MineLiveDataReq extends BaseReq {

    //查询值
    @e_2
    private final String channelName;

    /**
     * channelName is stored as given. Null and empty values are not checked.
     */
    public MineLiveDataReq(@e_2 String channelName) {
        this.channelName = channelName;
    }

    @e_2
    public final String getChannelName() {
        return channelName;
    }
}
