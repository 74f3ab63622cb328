/*
 * Provides extension functions that apply NetworkTransformer.createTransformer to an Observable
 * and then subscribe, with or without a BaseActivity passed to that transformer. The lambda
 * variants return the Disposable from subscribe, so the caller keeps it and decides when to
 * dispose. The Observer variants return nothing, so the observer (for example NetworkObserver)
 * receives the Disposable only through onSubscribe.
 */
package app.api

import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.NetworkTransformer
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 经NetworkTransformer转换后订阅
 *
 * @param activity 传给NetworkTransformer的Activity，可为空
 */
fun <T> Observable<T>.subscribeWithActivity(
    activity: BaseActivity? = null,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): Disposable {
    // compose applies the transformer before subscribe, so onNext and onError see only the
    // transformed stream.
    return this.compose(NetworkTransformer.createTransformer(activity))
        .subscribe(onNext, onError)
}

fun <T> Observable<T>.subscribeWithActivityAndComplete(
    activity: BaseActivity? = null,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit
): Disposable {
    // Differs from subscribeWithActivity only in passing an onComplete lambda to subscribe.
    return this.compose(NetworkTransformer.createTransformer(activity))
        .subscribe(onNext, onError, onComplete)
}

/**
 * 经NetworkTransformer转换后订阅，不传Activity
 */
fun <T> Observable<T>.subscribeWithoutActivity(
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): Disposable {
    // Passing null gives the same result as subscribeWithActivity called with its default
    // activity.
    return this.compose(NetworkTransformer.createTransformer(null))
        .subscribe(onNext, onError)
}

fun <T> Observable<T>.subscribeWithoutActivityAndComplete(
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit
): Disposable {
    return this.compose(NetworkTransformer.createTransformer(null))
        .subscribe(onNext, onError, onComplete)
}

/**
 * 经NetworkTransformer转换后订阅，不传Activity
 */
fun <T : Any> Observable<T>.subscribeObserver(observer: Observer<in T>) {
    // No Disposable is returned here, so the observer's onSubscribe is the only place to obtain
    // it.
    this.compose(NetworkTransformer.createTransformer(null))
        .subscribe(observer)
}

/**
 * 经NetworkTransformer转换后订阅，传入Activity
 */
fun <T : Any> Observable<T>.subscribeObserverWithActivity(activity: BaseActivity, observer: Observer<in T>) {
    // Unlike subscribeObserver, this requires a non-null activity for the transformer.
    this.compose(NetworkTransformer.createTransformer(activity))
        .subscribe(observer)
}
