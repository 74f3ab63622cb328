/*
 * Serializable paging request for the live room list: an immutable page number plus an optional
 * fuzzy search string, both set once in the constructor and read through getters.
 */
package com.brideno.live.mvp.bean;

import com.brideno.common.mvp.protocol.BaseReq;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

/**
 * Live房间列表
 */
public final class LiveListReq extends BaseReq {
    /**
     * current 第几页
     */
    private final int current;
    /**
     * 模糊查询
     */
    @Nullable
    private final String liveInner;


    public LiveListReq(int current, @Nullable String liveInner) {
        this.current = current;
        this.liveInner = liveInner;
    }

    public final int getCurrent() {
        return current;
    }

    @Nullable
    public final String getLiveInner() {
        return liveInner;
    }

    // 默认参数构造：mask 第 2 位置位时 liveInner 取 null
    public LiveListReq(int current, String liveInner, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit value 2 picks the default, so a mask of 2 or 3 replaces liveInner with null, while 0
        // or 1 keeps it.
        this(current, (defaultsMask & 2) != 0 ? null : liveInner);
    }
}
