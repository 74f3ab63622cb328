/*
 * Activity base that creates its presenter during construction through PresenterFactory. It binds
 * the presenter to this view and lifecycle provider and adds it as a lifecycle observer. Errors
 * are only printed, and the loading hooks do nothing.
 */
package com.brideno.common.ui.activity

import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.presenter.PresenterFactory
import app.mvp.view.PresenterView

abstract class CommonMvpActivity<T:BasePresenter<out PresenterView<out T>,*>>:CommonActivity(),
        PresenterView<T>{
    override fun onError(throwable: WrapperException) {
        throwable.printStackTrace()
    }

    override fun showLoading() {}


    override fun dismissLoading() {}

    private var presenter: T

    final override fun getPresenter(): T = presenter

    init {
        // Runs in the constructor, before onCreate. The !! throws if the factory returns null.
        presenter = PresenterFactory<T>().create(this)!!
        presenter.setView(this)
        presenter.lifecycleProvider = this
        lifecycle.addObserver(presenter)
    }
}
