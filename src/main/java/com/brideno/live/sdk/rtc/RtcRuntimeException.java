package com.brideno.live.sdk.rtc;

import xl.e_2;

//rtc 异常
public final class RtcRuntimeException extends RuntimeException {
    /**
     * Keeps the underlying failure as the cause so its stack trace survives.
     */
    public RtcRuntimeException(@e_2 String message, @e_2 Throwable cause) {
        super(message, cause);
    }
}
