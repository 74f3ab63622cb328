/*
 * Serializable, immutable request describing one wish gift action, made of a wish gift id, a
 * count, an operation type and a gift id, all fixed in the constructor and read back through
 * getters. The type field is meant to hold one of the TYPE_ constants, but the constructor does
 * not check it.
 */
package com.brideno.live.mvp.bean;

import com.brideno.common.mvp.protocol.BaseReq;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 许愿的动作行为
 */
public class WishActionReq extends BaseReq {

    /**
     * add 1 edit 2 delete 3
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * 许愿礼物 id
     */
    @Nullable
    private final String wishGiftId;

    private final int count;

    /**
     * 操作类型
     */
    private final int type;

    /**
     * 礼物 id
     */
    @Nullable
    private final String giftId;


    /**
     * Shared single instance of the Companion class, which has no members.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    public WishActionReq(@Nullable String wishGiftId, int count, int type, @Nullable String giftId) {
        this.wishGiftId = wishGiftId;
        this.count = count;
        this.type = type;
        this.giftId = giftId;
    }

    // 默认参数构造：mask 第 1 位置位时 wishGiftId 取 null，第 4 位置位时 giftId 取 null
    public WishActionReq(String wishGiftId, int count, int type, String giftId, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 clears wishGiftId and bit 8 clears giftId, so mask 9 nulls both and mask 8 nulls
        // only giftId; count and type always pass through unchanged.
        this((defaultsMask & 1) != 0 ? null : wishGiftId, count, type, (defaultsMask & 8) != 0 ? null : giftId);
    }

    public final int getCount() {
        return this.count;
    }

    @Nullable
    public final String getGiftId() {
        return this.giftId;
    }

    public final int getType() {
        return this.type;
    }

    @Nullable
    public final String getWishGiftId() {
        return this.wishGiftId;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
