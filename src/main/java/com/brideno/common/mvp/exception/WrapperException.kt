/*
 * Exception that carries a status code, a message and a request URL, with an optional cause.
 */
package com.brideno.common.mvp.exception

class WrapperException @JvmOverloads constructor(
    var status: Int,
    var msg: String? = "",
    var url: String = "",
    e: Throwable? = null) : Throwable(msg, e)
