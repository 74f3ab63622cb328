/*
 * Response carrying a status code, message, file list and push text, all nullable.
 */
package com.stone.destiny.moments.mvp.api.model

data class PersonalResp(val code: String?,val fileList: List<String>?,val msg: String?,val pushText: String?)
