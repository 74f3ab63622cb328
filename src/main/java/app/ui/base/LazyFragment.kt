/*
 * Base fragment that holds back a one-time onLazyLoad until the fragment is both visible and past
 * onActivityCreated. It reports onVisible and onInvisible as it is paused, resumed, shown or
 * hidden. tryLazyLoad checks visible, activityCreated and isLoaded, and runs from
 * onActivityCreated and from every visibility change. onDestroyView clears the last two flags, so
 * a rebuilt view loads again. The fragment also registers an activity-result launcher, sets up the
 * status bar, and handles EventBus registration and one-time cleanup on removal.
 */
package app.ui.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar
import event.EventBus
import androidx.annotation.CallSuper
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class LazyFragment : RxFragment(), ActivityResultCallback<ActivityResult?>, View.OnTouchListener {
    lateinit var launcher: ActivityResultLauncher<Intent>
    var immersionBar: ImmersionBar? = null
    private var released = false

    @Volatile
    var visible = false
    var isLoaded = false

    @Volatile
    var activityCreated = false
    open fun getLayoutId(): Int = -1
    open fun onViewInit(savedInstanceState: Bundle?) {}
    fun onLazyInit() {}
    open fun onLazyLoad() {}
    open fun onVisible() {}
    open fun onInvisible() {}

    //消息监听
    open val isEventBusEnabled: Boolean
        get() = false

    fun showLoadingDialog(content: String = "") {}

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Registered in onAttach because the result API needs registration before the fragment is
        // created; results arrive in the empty onActivityResult, which subclasses can override.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //状态栏管理
        initImmersionBar()
        // onTouch returns true, so every touch on the root view is consumed and never reaches
        // views underneath.
        view.setOnTouchListener(this)
    }

    override fun onActivityResult(result: ActivityResult?) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化消息监听
        if (isEventBusEnabled) {
            EventBus.register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onViewInit runs before the flag is set, so subclass view setup finishes before
        // onLazyLoad can fire.
        onViewInit(savedInstanceState)
        activityCreated = true
        tryLazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisibility(!hidden)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisibility(false)
    }

    override fun onResume() {
        super.onResume()
        // Resuming a hidden fragment reports it as invisible.
        dispatchVisibility(!isHidden)
    }

    /**
     * Example: a hidden fragment shown through onHiddenChanged(false) sets visible to true and
     * calls onVisible if activityCreated is set. tryLazyLoad then fires onLazyLoad, but only on
     * the first such pass.
     */
    private fun dispatchVisibility(visible: Boolean) {
        if (visible) {
            this.visible = true
            if (activityCreated) {
                onVisible()
            }
        } else {
            this.visible = false
            if (activityCreated) {
                onInvisible()
            }
        }
        tryLazyLoad()
    }

    private fun tryLazyLoad() {
        // All three must hold, and both onActivityCreated and visibility changes call here, so
        // whichever comes second triggers the load.
        if (visible && activityCreated && !isLoaded) {
            onLazyLoad()
            isLoaded = true
        }
    }

    private fun releaseOnRemoval() {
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
        activityCreated = false
        // Resetting both lets a view rebuilt from the back stack run onLazyLoad again.
        isLoaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseOnRemoval()
    }

    open fun initImmersionBar() {
        immersionBar = ImmersionBar.with(this)
        immersionBar!!.fitsSystemWindows(false)
        immersionBar!!.statusBarDarkFont(false, 0.2f)
        immersionBar!!.statusBarColor(getStatusBarColor(immersionBar!!))
        immersionBar!!.keyboardEnable(true)
        immersionBar!!.init()
    }

    @ColorRes
    open fun getStatusBarColor(immersionBar: ImmersionBar): Int {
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

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
