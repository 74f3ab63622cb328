package net

import app.net.DefaultSchedulerTransformer
import io.reactivex.ObservableTransformer

/**
 * Thread switching for requests: work on the io scheduler, results on the main thread.
 */
object ToastUtils {
    fun <T> applyTransformer(): ObservableTransformer<T, T> = DefaultSchedulerTransformer()

    fun <T> transformer(): ObservableTransformer<T, T> = DefaultSchedulerTransformer()
}
