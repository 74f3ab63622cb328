/*
 * Runtime exception wrapping a Retrofit response; its message is the error body text, or else the
 * response's status message.
 */
package com.brideno.common.mvp.exception

import java.io.IOException
import retrofit2.Response

class WrapperHttpException @Throws(IOException::class) constructor(
  val response: Response<*>?,
  cause: Throwable
) : RuntimeException(response?.errorBody()?.string() ?: response?.message(), cause) {

  fun code(): Int {
    // Returns -1 when there is no response.
    return response?.code() ?: -1
  }

  fun response(): Response<*>? {
    return response
  }
}
