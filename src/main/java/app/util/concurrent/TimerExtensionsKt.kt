/*
 * Shortcuts that build TimerTasks from lambdas and schedule them on a new or existing
 * java.util.Timer. Every helper goes through newTimerTask, which wraps the action so it runs with
 * the task as receiver and can call cancel() on itself. Functions that create a Timer return it.
 * Those that schedule on an existing Timer return the task, which the caller keeps to cancel that
 * schedule.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.concurrent

import java.util.Date
import java.util.Timer
import java.util.TimerTask

@PublishedApi
internal fun newTimer(name: String?, isDaemon: Boolean): Timer {
    // A null name uses the unnamed constructor. With isDaemon false, the timer thread keeps the
    // process alive until the timer is cancelled.
    return if (name == null) Timer(isDaemon) else Timer(name, isDaemon)
}

@kotlin.internal.InlineOnly
public inline fun fixedRateTimer(
    name: String? = null, daemon: Boolean = false,
    initialDelay: Long = 0.toLong(), period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    val timer = newTimer(name, daemon)
    // Fixed-rate: each run is timed from the first start. With a period of 1000, a run that starts
    // 300 ms late is followed by runs that catch up to the 1000 ms grid.
    timer.scheduleAtFixedRate(newTimerTask(action), initialDelay, period)
    return timer
}

@kotlin.internal.InlineOnly
public inline fun fixedRateTimer(
    name: String? = null, daemon: Boolean = false, startAt: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    val timer = newTimer(name, daemon)
    timer.scheduleAtFixedRate(newTimerTask(action), startAt, period)
    return timer
}

@kotlin.internal.InlineOnly
public inline fun periodicTimer(
    name: String? = null, daemon: Boolean = false,
    initialDelay: Long = 0.toLong(), period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    val timer = newTimer(name, daemon)
    // Fixed-delay: each run is timed from the previous run's actual start, so a run that is 300 ms
    // late pushes all later runs back by 300 ms.
    timer.schedule(newTimerTask(action), initialDelay, period)
    return timer
}

@kotlin.internal.InlineOnly
public inline fun periodicTimer(
    name: String? = null, daemon: Boolean = false, startAt: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): Timer {
    val timer = newTimer(name, daemon)
    timer.schedule(newTimerTask(action), startAt, period)
    return timer
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleTask(
    delay: Long, period: Long,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    schedule(task, delay, period)
    return task
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleDelayed(
    delay: Long,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    // Runs once, after delay milliseconds.
    schedule(task, delay)
    return task
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleTaskAt(
    time: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    schedule(task, time, period)
    return task
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleAtDate(
    time: Date,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    schedule(task, time)
    return task
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleFixedRate(
    delay: Long, period: Long,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    scheduleAtFixedRate(task, delay, period)
    return task
}

@kotlin.internal.InlineOnly
public inline fun Timer.scheduleFixedRateAt(
    time: Date, period: Long,
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = newTimerTask(action)
    scheduleAtFixedRate(task, time, period)
    return task
}

@kotlin.internal.InlineOnly
public inline fun newTimerTask(
    crossinline action: TimerTask.() -> Unit
): TimerTask {
    val task = object : TimerTask() {
        override fun run() {
            this.action()
        }
    }
    return task
}
