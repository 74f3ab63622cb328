/*
 * Serializable, immutable request holding one optional search value, channelName, fixed at
 * construction and exposed through a getter.
 */
package com.brideno.live.mvp.bean;

import com.brideno.common.mvp.protocol.BaseReq;

import org.jetbrains.annotations.Nullable;

/**
 * 我的直播间 管理的 直播间列表
 */
public final class MineLiveDataReq extends BaseReq {

    //查询值
    @Nullable
    private final String channelName;

    public MineLiveDataReq(@Nullable String channelName) {
        this.channelName = channelName;
    }

    @Nullable
    public final String getChannelName() {
        return channelName;
    }
}
