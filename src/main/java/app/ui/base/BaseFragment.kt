/*
 * Base fragment that inflates the layout a subclass gives it, sets up the status bar once the view
 * exists, and calls onInitData after the host activity is created. When isEventBusEnabled is true,
 * EventBus registration happens in onCreate and is undone in recycleMemory. recycleMemory runs at
 * most once, from onStop or onDestroy, and only while the fragment is being removed.
 * isActivityCreated is true from onActivityCreated until onDestroyView.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar
import event.EventBus
import androidx.annotation.CallSuper
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class BaseFragment : RxFragment() {
    var immersionBar: ImmersionBar? = null
    private var released = false
    var isActivityCreated = false
    open val layoutId: Int
        get() = -1
    open fun onInitData(savedInstanceState: Bundle?) {}
    fun onFirstLoad() {}
    fun showLoadingDialog(content: String = "") {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEventBusEnabled) {
            EventBus.register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(layoutId, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isActivityCreated = true
        onInitData(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
    }

    private fun releaseOnRemoval() {
        // Keeps recycleMemory from running twice when both onStop and onDestroy see isRemoving.
        if (released) return
        if (isRemoving) {
            recycleMemory()
            released = isRemoving
        }
    }

    override fun onStop() {
        super.onStop()
        releaseOnRemoval()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isActivityCreated = false
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseOnRemoval()
    }

    open fun initImmersionBar() {
        // The status-bar color comes from getStatusBarColor, which may also change this builder
        // before init applies it.
        immersionBar = ImmersionBar.with(this)
        immersionBar!!.fitsSystemWindows(false)
        immersionBar!!.statusBarDarkFont(false, 0.2f)
        immersionBar!!.statusBarColor(getStatusBarColor(immersionBar!!))
        immersionBar!!.init()
    }

    @ColorRes
    open fun getStatusBarColor(immersionBar: ImmersionBar): Int {
        // This runs inside initImmersionBar, after its own statusBarDarkFont(false, 0.2f) call.
        immersionBar.statusBarDarkFont(true)
        return android.R.color.white
    }

    @CallSuper
    open fun recycleMemory() {
        if (isEventBusEnabled) {
            EventBus.unregister(this)
        }
        System.gc()
    }

    open val isEventBusEnabled: Boolean
        get() = false
}
