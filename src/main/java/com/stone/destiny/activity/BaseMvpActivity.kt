/*
 * Adds a presenter to BaseActivity. PresenterFactory builds it while the activity object is
 * constructed, and it is then set up as view target, lifecycle provider and lifecycle observer,
 * all before onCreate runs. The init hooks do nothing, the content layout id is -1 so the base
 * sets no layout, immersion bar and screen adaptation are turned on, and view lookups use a
 * separate mvpViewCache.
 */
package com.stone.destiny.activity

import android.view.View
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.presenter.PresenterFactory
import app.mvp.view.PresenterView

abstract class BaseMvpActivity<P : BasePresenter<out PresenterView<out P>, *>> : BaseActivity(),
    PresenterView<P> {
    var mvpViewCache = mutableMapOf<Int, View>()

    /**
     * The factory result is forced to be non-null. setPresenter can swap it later but does not
     * repeat the wiring in the init block.
     */
    private var presenter: P = PresenterFactory<P>().create(this)!!

    init {
        presenter.setView(this)
        presenter.lifecycleProvider = this
        lifecycle.addObserver(presenter)
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
    }

    final override fun getPresenter(): P {
        return presenter
    }

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    override fun onError(e: WrapperException) {
        e.printStackTrace()
    }

    override fun initView() {
    }

    override fun initListener() {

    }

    override fun initData() {
    }

    override fun useImmersionBar(): Boolean {
        return true
    }

    override fun useScreenAdapt(): Boolean {
        return true
    }

    override fun clearViewCache() {
        mvpViewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        var view = mvpViewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                mvpViewCache[id] = view
            }
        }
        return view
    }

    override fun getContentLayoutId(): Int {
        return -1
    }
}
