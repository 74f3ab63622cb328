/*
 * Response carrying a status code, message and customer service ID and name.
 */
package com.stone.destiny.moments.mvp.api.model

data class CustomerServiceInfoResp(
    val code: String,
    val customerServiceId: Int,
    val customerServiceName: String,
    val msg: String
)
