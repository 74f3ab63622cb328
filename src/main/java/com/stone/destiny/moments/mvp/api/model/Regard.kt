/*
 * One regard entry with the user's id, name, logo, creation time and flag.
 */
package com.stone.destiny.moments.mvp.api.model

data class Regard(
    val gmtCreate: String,
    val regardFlag: Boolean,
    val userId: Int,
    val userLogo: String,
    val userName: String
)
