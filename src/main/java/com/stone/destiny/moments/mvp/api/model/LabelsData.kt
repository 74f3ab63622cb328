/*
 * Response carrying a status code, message and list of push labels.
 */
package com.stone.destiny.moments.mvp.api.model

data class LabelsData(
    val code:String,
    val msg:String,
    val pushLabelList:List<String>
)
