/*
 * Same presenter wiring as LazyMvpFragment but on BaseFragment: PresenterFactory creates the
 * presenter in the constructor, and it gets this fragment as view and lifecycle provider and is
 * added to its lifecycle.
 */
package app.ui.base

import app.mvp.view.PresenterView
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.presenter.PresenterFactory

abstract class MvpFragment<P : BasePresenter<out PresenterView<out P>, *>> : BaseFragment(), PresenterView<P> {

    private var presenter: P

    init {
        // The !! throws NullPointerException during construction if the factory returns null.
        presenter = PresenterFactory<P>().create(this)!!
        presenter.setView(this)
        presenter.lifecycleProvider = this
        lifecycle.addObserver(presenter)
    }

    final override fun getPresenter(): P {
        return presenter
    }

    override fun showLoading() {}

    override fun dismissLoading() {}

    override fun onError(throwable: WrapperException) {
        throwable.printStackTrace()
    }

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }
}
