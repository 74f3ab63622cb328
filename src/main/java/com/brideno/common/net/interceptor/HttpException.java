package com.brideno.common.net.interceptor;

import xl.e_2;

/**
 * Http异常
 */
public final class HttpException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause to propagate it.
     */
    public HttpException(@e_2 String message) {
        super(message);
    }
}
