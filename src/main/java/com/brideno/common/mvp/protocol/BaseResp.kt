/*
 * Response envelope that pairs a status code and message with an optional payload.
 */
package com.brideno.common.mvp.protocol

import java.io.Serializable

data class BaseResp<T>(
  val code: Int,
  val message: String,
  val data: T?) : Serializable
