@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util.concurrent

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Executes the given function [action] while holding the read lock.
 * @return the return value of the action.
 */
@kotlin.internal.InlineOnly
public inline fun <T> ReentrantReadWriteLock.withReadLock(action: () -> T): T = readLock().withLock(action)

/**
 * Executes the given function [action] while holding the write lock.
 * Read locks held by the current thread are released first and restored afterwards.
 * @return the return value of the action.
 */
@kotlin.internal.InlineOnly
public inline fun <T> ReentrantReadWriteLock.withWriteLock(action: () -> T): T {
    val read = readLock()
    val writeCount = writeHoldCount
    // A thread that already holds the write lock can re-enter it, so its reads are kept.
    val readCount = if (writeCount == 0) readHoldCount else 0

    // Asking for the write lock while holding reads would deadlock this thread, so every read hold
    // is released first.
    for (i in 0 until readCount) read.unlock()

    val write = writeLock()
    write.lock()
    try {
        return action()
    } finally {
        // Reads are taken back before the write lock is released, so no other writer gets in
        // between.
        for (i in 0 until readCount) read.lock()
        write.unlock()
    }
}

/**
 * Executes the given function [action] while holding the lock.
 */
@kotlin.internal.InlineOnly
public inline fun <T> Lock.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
