/*
 * Observer that shows a loading view on subscribe, hands each item to onSuccess, and dismisses the
 * loading on completion or error.
 */
package app.net

import app.mvp.view.PresenterView
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class CallbackObserver<T>(val lifecycleProvider: LifecycleProvider<*>, val loadingView: PresenterView<*>?, private val onError: ((Throwable) -> Unit)? = null, private val onSuccess: (d: T & Any) -> Unit) : Observer<T> {

    var errorMessage = ""

    override fun onComplete() {
        loadingView?.dismissLoading()
    }

    override fun onSubscribe(d: Disposable) {
        loadingView?.showLoading()
    }

    override fun onNext(d: T & Any) {
        onSuccess.invoke(d)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // errorMessage is passed as the url argument; the view gets the mapped error first, and
        // the caller's onError runs last with the raw throwable.
        loadingView?.onError(ExceptionMapper(e).toWrapperException(errorMessage))
        loadingView?.dismissLoading()
        onError?.invoke(e)
    }

}
