/*
 * A response body whose account info is null when absent.
 */
package com.brideno.live.mvp.bean

data class ActionRecordResp(
    /**
     *账户返回
     */
    val accountInfoDTO: AccountInfoDTO? = null
) : BaseRespData()
