/*
 * Unchecked exception wrapping an optional message and an optional underlying cause, both passed
 * straight to RuntimeException.
 */
package com.brideno.live.sdk.rtc;

import org.jetbrains.annotations.Nullable;

//rtc 上报异常
public final class RtcConnectionStateChangedReportException extends RuntimeException {
    public RtcConnectionStateChangedReportException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
