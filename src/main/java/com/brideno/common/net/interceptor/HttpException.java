/*
 * Unchecked exception carrying only an optional message, with no cause attached.
 */
package com.brideno.common.net.interceptor;

import org.jetbrains.annotations.Nullable;

/**
 * Http异常
 */
public final class HttpException extends RuntimeException {
    public HttpException(@Nullable String message) {
        super(message);
    }
}
