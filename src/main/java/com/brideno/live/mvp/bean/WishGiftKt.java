/*
 * Groups the wish status codes 0, 1 and 2 as integer constants.
 */
package com.brideno.live.mvp.bean;

public final class WishGiftKt {
    public static final int WISH_STATUTE_CLOSED = 0; //关闭许愿
    public static final int WISH_STATUTE_USE_DEFAULT = 1; //默认使用
    public static final int WISH_STATUTE_UP_TIME = 2;
}
