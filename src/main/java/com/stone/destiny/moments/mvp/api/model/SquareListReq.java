package com.stone.destiny.moments.mvp.api.model;

import com.brideno.common.mvp.protocol.BaseReq;

import xl.e_2;

/**
 * 广场列表请求
 */
public final class SquareListReq extends BaseReq {

    //当前页数
    @e_2
    private final String current;
    //每页大小
    @e_2
    private final String size;
    //刷新时间戳
    @e_2
    private final String time;
    //推送 id
    @e_2
    private final String pushId;

    /**
     * All four values are kept as strings, exactly as passed in, with no parsing and no null
     * check. Callers format page numbers, page size and the timestamp themselves.
     */
    public SquareListReq(@e_2 String current, @e_2 String size, @e_2 String time, @e_2 String pushId) {
        this.current = current;
        this.size = size;
        this.time = time;
        this.pushId = pushId;
    }

    @e_2
    public final String getCurrent() {
        return current;
    }

    @e_2
    public final String getPushId() {
        return pushId;
    }

    @e_2
    public final String getSize() {
        return size;
    }

    @e_2
    public final String getTime() {
        return time;
    }
}
