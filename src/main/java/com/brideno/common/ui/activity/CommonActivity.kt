/*
 * Base activity whose onCreate runs shared setup in a fixed order. The screen-adapt notice comes
 * before super.onCreate, followed by optional EventBus registration, the result launcher, the
 * inflater, the layout and the immersion bar. Then it calls three subclass hooks in turn: intent,
 * restored state, afterCreate. The font scale is capped at 1.3 in both attachBaseContext and
 * getResources. When the activity is finishing, cleanupMemory runs once from whichever of onStop
 * or onDestroy comes first, guarded by finishHandled.
 */
package com.brideno.common.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import androidx.annotation.CallSuper
import event.EventBus as EventBusHelper
import app.toast.ActivityObserver

abstract class CommonActivity : RxAppCompatActivity(),
    ActivityResultCallback<ActivityResult>{

    lateinit var launcher: ActivityResultLauncher<Intent>
    open lateinit var mLayoutInflater: LayoutInflater
    private val maxFontScale = 1.3f
    /**
     * Set after the first cleanup so that the second caller of handleFinish (onStop, then
     * onDestroy) does nothing.
     */
    private var finishHandled = false

    private fun handleFinish() {
        if (finishHandled) return
        // A stop while backgrounding or rotating is not finishing, so no cleanup happens then.
        if (isFinishing) {
            cleanupMemory()
            finishHandled = true
        }
    }


    open fun initImmersionBar(){
        immersionBar = ImmersionBar.with(this).also {
            it.transparentStatusBar()
            // The color from getStatusBarColor is applied to the navigation bar. That call also
            // sets the icon darkness on the builder.
            it.navigationBarColor(getStatusBarColor(it))
            it.fitsSystemWindows(false)
            it.keyboardEnable(true)
            it.statusBarDarkFont(true, 0.2f)
            it.init()
        }
    }

    @ColorRes
    open fun getStatusBarColor(immersionBar: ImmersionBar):Int{
        if (!isDarkStatusBar()) {
            immersionBar.navigationBarDarkIcon(true)
        }else {
            immersionBar.autoNavigationBarDarkModeEnable(true, 0.5f)
        }
        // The returned color is white whichever branch ran.
        return android.R.color.white
    }

    @CallSuper
    open fun cleanupMemory() {
        // Unregisters only under the same condition that registered in onCreate.
        if (shouldCleanupMemory())EventBusHelper.unregister(this)
        System.gc()
    }

    // 限制字体缩放不超过 maxFontScale
    override fun attachBaseContext(newBase: Context) {
        val config = newBase.resources.configuration
        // The configuration object is changed in place before a context is built from it; for
        // example, 1.5 becomes 1.3, while 1.2 passes through.
        if (config.fontScale >= maxFontScale) {
            config.fontScale = maxFontScale
            super.attachBaseContext(
                newBase.createConfigurationContext(
                    config
                )
            )
        }else {
            super.attachBaseContext(newBase)
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        val config = resources.configuration
        if (config.fontScale >= maxFontScale) {
            config.fontScale = maxFontScale
            // Because a capped 1.3 still passes the >= test, each later call also builds a new
            // configuration context.
            return createConfigurationContext(config).resources
        }
        return resources
    }

    open var immersionBar: ImmersionBar?=null

    open fun onIntentReceived(intent: Intent?) {}

    open fun onRestoreState(savedInstanceState: Bundle?) {}

    open fun afterCreate(savedInstanceState: Bundle?) {}

    open fun isDarkStatusBar():Boolean{
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (useScreenAdapt())ActivityObserver.onActivityChanged(this, 375, false)
        super.onCreate(savedInstanceState)
        if (shouldCleanupMemory())EventBusHelper.register(this)
        // Registering here, before the activity starts, satisfies the result API. Results arrive
        // in onActivityResult below, and launcher must not be read before this line.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),this)
        mLayoutInflater = LayoutInflater.from(this)
        // The default of -1 skips setContentView, leaving the content to the subclass.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId())
        }
        if (useImmersionBar())initImmersionBar()
        onIntentReceived(intent)
        onRestoreState(savedInstanceState)
        afterCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useScreenAdapt())ActivityObserver.onActivityAttached(this)
        handleFinish()
        // A destroy without finish (e.g. recreation) skips cleanupMemory, but the bus registration
        // made in onCreate must still go; the new instance registers again.
        if (!finishHandled && shouldCleanupMemory()) EventBusHelper.unregister(this)
    }

    override fun onActivityResult(result: ActivityResult?) {}

    /**
     * When true, the activity registers on the event bus in onCreate and unregisters in cleanup or
     * onDestroy.
     */
    open fun shouldCleanupMemory():Boolean = false

    open fun getLayoutId():Int = -1

    override fun onStop() {
        super.onStop()
        handleFinish()
    }

    open fun useImmersionBar():Boolean = true

    open fun useScreenAdapt():Boolean = true

    fun showLoadingDialog(content:String = ""){
    }

    fun dismissLoadingDialog(){
    }
}
