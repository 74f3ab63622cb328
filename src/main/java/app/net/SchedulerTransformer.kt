/*
 * A single transformer that works with Flowable, Maybe, Single, Observable and Completable through
 * compose. It moves subscription work to one scheduler and downstream delivery to another. Every
 * apply chains the same two operators, so the only state is the two schedulers.
 */
package app.net

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

open class SchedulerTransformer<T>(
        private val subscriberOnScheduler: Scheduler,
        private val observerOnScheduler: Scheduler
) :
    FlowableTransformer<T, T>, MaybeTransformer<T, T>, SingleTransformer<T, T>, ObservableTransformer<T, T>,
    CompletableTransformer {

    /**
     * Putting observeOn before subscribeOn still works: subscribeOn moves the subscription
     * wherever it sits in the chain, while observeOn affects only what follows it, which here is
     * the downstream.
     */
    override fun apply(upstream: Flowable<T>): Publisher<T> =
                   upstream
                   .observeOn(observerOnScheduler)
                   .subscribeOn(subscriberOnScheduler)


    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
                   upstream
                   .observeOn(observerOnScheduler)
                   .subscribeOn(subscriberOnScheduler)


    override fun apply(upstream: Completable): CompletableSource =
                   upstream
                   .observeOn(observerOnScheduler)
                   .subscribeOn(subscriberOnScheduler)


    override fun apply(upstream: Single<T>): SingleSource<T> =
                   upstream
                   .observeOn(observerOnScheduler)
                   .subscribeOn(subscriberOnScheduler)


    override fun apply(upstream: Observable<T>): ObservableSource<T> =
                   upstream
                   .observeOn(observerOnScheduler)
                   .subscribeOn(subscriberOnScheduler)

}
