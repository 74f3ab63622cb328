/*
 * Immutable request for one page of the square list. The constructor sets the four values once,
 * and the getters return them unchanged. Every value is a nullable string, page number and size
 * included.
 */
package com.stone.destiny.moments.mvp.api.model;

import com.brideno.common.mvp.protocol.BaseReq;

import org.jetbrains.annotations.Nullable;

/**
 * 广场列表请求
 */
public final class SquareListReq extends BaseReq {

    //当前页数
    @Nullable
    private final String current;
    //每页大小
    @Nullable
    private final String size;
    //刷新时间戳
    @Nullable
    private final String time;
    //推送 id
    @Nullable
    private final String pushId;

    /**
     * Nothing is checked or parsed here, so null or non-numeric page and size text is kept as
     * given.
     */
    public SquareListReq(@Nullable String current, @Nullable String size, @Nullable String time, @Nullable String pushId) {
        this.current = current;
        this.size = size;
        this.time = time;
        this.pushId = pushId;
    }

    @Nullable
    public final String getCurrent() {
        return current;
    }

    @Nullable
    public final String getPushId() {
        return pushId;
    }

    @Nullable
    public final String getSize() {
        return size;
    }

    @Nullable
    public final String getTime() {
        return time;
    }
}
