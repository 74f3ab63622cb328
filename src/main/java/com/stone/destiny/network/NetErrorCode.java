/*
 * Fixed table of network failures, each pairing a negative string code with a message for the
 * user. The codes are grouped by tens: -1 for request building, -11 to -15 for connection, -21 for
 * parsing and -31 for login expiry.
 */
package com.stone.destiny.network;

import org.jetbrains.annotations.NotNull;

public enum NetErrorCode {
    BUILD_FAILED("-1", "构建请求失败，请检查网络后再试"),
    LINK_NOTHING("-11", "无网络连接，请检查网络设置"),
    LINK_FAILED("-12", "网络连接不可用，请检查网络设置"),
    LINK_TIMEOUT("-13", "网络连接超时，请稍后再试"),
    LINK_DISCONNECT("-14", "网络连接断开，请检查网络状态"),
    LINK_ERROR("-15", "网络连接异常，请稍后再试"),
    PARSE_FAILED("-21", "数据解析异常，请联系客服解决"),
    TOKEN_TIMEOUT("-31", "登录超时");

    @NotNull
    private final String code;
    @NotNull
    private final String message;

    /**
     * Codes are kept as text, so getCode() on LINK_TIMEOUT returns the string "-13", not a number.
     */
    NetErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @NotNull
    public final String getCode() {
        return this.code;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }
}
