/*
 * Wraps common RxJava patterns, and each one returns a Disposable so the caller can cancel it. It
 * offers a countdown built from a repeated timer, a fixed-rate interval, and two helpers that run
 * an emitter-driven block on the io scheduler and deliver results on the main thread or on a given
 * scheduler. The countdown's onStart and first onTick run synchronously on the caller's thread;
 * all other callbacks arrive on the observe scheduler.
 */
package app.support

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 通用 RxJava 定时/订阅工具。
 */
object RxTimers {

    /**
     * 通用倒计时工具。
     *
     * @param totalMs 总时长
     * @param interval 间隔时长
     * @param onStart 启动时回调
     * @param onTick 每次 tick 时回调，参数为剩余时长
     * @param onFinish 倒计时结束回调
     */
    fun startCountdown(
        totalMs: Long,
        interval: Long = totalMs,
        unit: TimeUnit = TimeUnit.SECONDS,
        onStart: (() -> Unit)? = null,
        onTick: ((Long) -> Unit)? = null,
        onFinish: () -> Unit
    ) : Disposable {
        // 1) 计算倒计时次数
        // 例如：totalMs=10秒，interval=1秒 -> times=10
        var times: Long = totalMs / interval

        // 启动回调，并先通知一次初始剩余时间（= 总时长）
        onStart?.invoke()
        // For example, totalMs=10 and interval=3 give times=3, so onTick reports 10 now and then
        // 6, 3 and 0. The remainder of the division is dropped.
        onTick?.invoke(totalMs)

        // 2) 每 interval 触发一次，连续重复 times 次
        return Observable
            .timer(interval, unit)
            .repeat(times)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // 每次 tick 扣减剩余次数
                times--
                // 剩余时间 = 剩余次数 * 间隔
                val remaining = times * interval
                onTick?.invoke(remaining)

                // 3) 归零后触发结束回调
                if (times <= 0L) {
                    onFinish()
                }
            }
    }

    fun startInterval(
        delay: Long,
        period: Long,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        onTick:(Long)->Unit
    ) : Disposable{
        // interval emits 0, 1, 2 and so on, first after delay and then every period, until
        // disposed; onTick receives that count.
        return Observable.interval(delay,period,unit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                    onTick.invoke(it)
            }
    }

    /**
     * 通用创建 Observable 并订阅的工具，带订阅者错误回调。
     */
    fun <T> subscribeWithError(
       observeAction: (ObservableEmitter<T>) -> Unit,
       subscribeAction: (T) -> Unit,
       subscribeError:(Throwable)->Unit,
       observeType : Scheduler = AndroidSchedulers.mainThread(),
    ) : Disposable{
        return Observable
            .create<T> {
                // The action must call onNext, and then onComplete or onError, on the emitter
                // itself. An exception thrown here is delivered to subscribeError.
                observeAction.invoke(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(observeType)
            .subscribe(
                {
                    subscribeAction.invoke(it)
                },
                {
                    subscribeError.invoke(it)
                }
            )
    }

    /**
     * 通用创建 Observable 并订阅的工具（适合一次性/短耗时回到主线程回调）。
     */
    fun <T> subscribeSimple(
        observeAction: (ObservableEmitter<T>) -> Unit,
        subscribeAction: (T) -> Unit,
        observeType : Scheduler = AndroidSchedulers.mainThread()
    ) : Disposable{
        // There is no error consumer here, so an error from the emitter goes to RxJava's global
        // error handler.
        return Observable.create<T> {
            observeAction.invoke(it)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(observeType)
            .subscribe {
                subscribeAction.invoke(it)
            }
    }
}
