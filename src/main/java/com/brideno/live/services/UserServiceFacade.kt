/*
 * Implements UserInfoSource by forwarding to an implementation fetched once from ServiceLocator,
 * with fixed fallbacks when none is found. It also offers two gate checks that return false and
 * show a confirm dialog through DiamondServiceFacade when a verification is missing. The dialog's
 * confirm button opens the profile through this same object.
 */
package com.brideno.live.services

import android.content.Context
import router.UserInfoSource
import service.ServiceLocator
import com.google.gson.JsonObject

/**
 * User 模块服务门面
 * 
 * 委托给 ServiceLocator 中的实现。
 */
object UserServiceFacade : UserInfoSource {
    
    /**
     * Resolved on first access; a null result stays cached, so the fallbacks below then apply for
     * the rest of the process.
     */
    private val userDelegate: UserInfoSource? by lazy {
        ServiceLocator.instance.get(UserInfoSource::class.java)
    }

    private val delegate: UserInfoSource? get() = userDelegate

    /**
     * With no implementation, this and the other String getters return the text "null", because
     * toString is called on a null value.
     */
    override fun getNickname(): String = delegate?.getNickname().toString()

    override fun getAvatar(): String = delegate?.getAvatar().toString()

    /**
     * With no implementation, the level is -1, and every Boolean check falls back to false.
     */
    override fun getLevel(): Int = delegate?.getLevel() ?: -1

    override fun isRealNameVerified(): Boolean = delegate?.isRealNameVerified() ?: false

    override fun setCommunication(userCommunication: JsonObject) {
        delegate?.setCommunication(userCommunication)
    }

    override fun isRealPersonVerified(): Boolean = delegate?.isRealPersonVerified() ?: false

    override fun isAnchor(): Boolean = delegate?.isAnchor() ?: false

    override fun getLocation(): String = delegate?.getLocation().toString()

    override fun getSex(): String = delegate?.getSex().toString()

    override fun getUserId(): String = delegate?.getUserId().toString()

    override fun getUserName(): String = delegate?.getUserName().toString()

    override fun openProfile(context: Context) {
        delegate?.openProfile(context)
    }

    /**
     * 检测用户是否已认证
     */
    fun checkAuthenticated(context: Context): Boolean {
        // The real-person check runs first and returns right away, so at most one dialog appears
        // per call. With no implementation, both flags are false, so the real-person dialog is
        // shown.
        if (!isRealPersonVerified()) {
            DiamondServiceFacade.showConfirmDialog(
                context,
                "请先在认证中心完成真人认证",
                "立刻去",
                { openProfile(context) },
                "稍后再去"
            )
            return false
        }
        if (!isRealNameVerified()) {
            DiamondServiceFacade.showConfirmDialog(
                context,
                "请先在认证中心完成实名认证",
                "立刻去",
                { openProfile(context) },
                "稍后再去"
            )
            return false
        }
        return true
    }

    /**
     * 检测用户是否已完成真人认证
     */
    fun checkRealPerson(context: Context): Boolean {
        // Same as the first step of checkAuthenticated; real-name status is not looked at here.
        if (!isRealPersonVerified()) {
            DiamondServiceFacade.showConfirmDialog(
                context,
                "请先在认证中心完成真人认证",
                "立刻去",
                { openProfile(context) },
                "稍后再去"
            )
            return false
        }
        return true
    }
}
