/*
 * Lazy-loading fragment that builds its presenter in the constructor. It binds itself as the
 * presenter's view and lifecycle provider, and adds the presenter as a lifecycle observer so it
 * receives this fragment's lifecycle events.
 */
package app.ui.base

import app.mvp.view.PresenterView
import com.brideno.common.logcat.Logger
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.presenter.BasePresenter
import com.brideno.common.mvp.presenter.PresenterFactory

abstract class LazyMvpFragment<P : BasePresenter<out PresenterView<out P>, *>> : LazyFragment(), PresenterView<P> {

    private var presenter: P
    init {
        //创建Presenter实例
        presenter=PresenterFactory<P>().create(this)!!
        //把Fragment(View)传递给presenter
        presenter.setView(this)
        //传递给presenter生命周期监听所需对象
        presenter.lifecycleProvider = this
        //使用观察者模式监听生命周期回调
        lifecycle.addObserver(presenter)
    }

    /**
     * Final, so subclasses read the presenter only through this getter; setPresenter replaces the
     * field but does not rebind the view or the lifecycle observer.
     */
    final override fun getPresenter(): P {
        return presenter
    }

    override fun showLoading() {}

    override fun dismissLoading() {}

    override fun onError(throwable: WrapperException) {
        throwable.printStackTrace()
        Logger.error(">>>>>>>>>>>onError")
    }

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }
}
