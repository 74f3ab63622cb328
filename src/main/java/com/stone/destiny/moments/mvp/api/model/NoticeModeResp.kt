/*
 * One page of notices from a paged response, with page and total counts alongside the list.
 */
package com.stone.destiny.moments.mvp.api.model

data class NoticeModeResp(
    val code: String,
    val current: Int,
    val msg: String,
    val pages: Int,
    val size: Int,
    val systemMessageList: List<NoticeItem>,
    val total: Int
)
