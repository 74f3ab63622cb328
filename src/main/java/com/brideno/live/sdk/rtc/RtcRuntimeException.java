/*
 * Unchecked exception that forwards an optional message and an optional cause to RuntimeException.
 */
package com.brideno.live.sdk.rtc;

import org.jetbrains.annotations.Nullable;

//rtc 异常
public final class RtcRuntimeException extends RuntimeException {
    public RtcRuntimeException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
