/*
 * Observable extensions that unwrap a BaseResp envelope. When code equals SUCCESS_CODE they emit
 * its data; otherwise they throw a WrapperException with the envelope's code and message, which
 * ends the stream with onError. Null data is replaced by an R built through UnsafeAllocator
 * without running a constructor. The variants differ only in how a failing code is handled or what
 * runs on success.
 */
package app.net

import com.google.gson.internal.UnsafeAllocator
import com.brideno.common.mvp.exception.WrapperException
import com.brideno.common.mvp.protocol.BaseResp
import io.reactivex.Observable

const val SUCCESS_CODE = 200

/**
 * @param bizError if no WrapperException sth, then throw a WrapperException(it.code, it.message)
 */
inline fun <reified R, reified T : BaseResp<R>> Observable<T>.unwrapWithBizError(crossinline bizError: (T) -> WrapperException?): Observable<R> {
    return map {
        when {

            // A non-null result from bizError is thrown as it is; null falls back to a
            // WrapperException built from the envelope's code and message.
            it.code != SUCCESS_CODE -> {
                // null or throw WrapperException sth
                throw bizError(it) ?: WrapperException(it.code, it.message)
            }
            else -> it.data ?: UnsafeAllocator.create().newInstance(R::class.java)
        }
    }
}

inline fun <reified R, reified T : BaseResp<R>> Observable<T>.unwrapWithPredicate(crossinline otherError: (T) -> Boolean): Observable<R> {
    return map {
        when {

            // If otherError returns true, a non-success envelope, for example code 404, still
            // yields data instead of an error.
            it.code == SUCCESS_CODE || otherError(it) -> {
                it.data ?: UnsafeAllocator.create().newInstance(R::class.java)
            }
            else -> throw WrapperException(it.code, it.message)
        }
    }
}

inline fun <reified R, reified T : BaseResp<R>> Observable<T>.unwrapWithCallback(crossinline function: (T) -> Unit): Observable<R> {
    return map {
        when {
            it.code != SUCCESS_CODE -> {
                throw WrapperException(it.code, it.message)
            }
            else -> {
                // The callback sees the whole envelope, and only on success, before its data is
                // emitted.
                function(it)
                it.data ?: UnsafeAllocator.create().newInstance(R::class.java)
            }
        }
    }
}

inline fun <reified R, reified T : BaseResp<R>> Observable<T>.unwrapData(): Observable<R> = map {
    when {
        it.code != SUCCESS_CODE -> {
            throw WrapperException(it.code, it.message)
        }
        else -> {
            it.data ?: UnsafeAllocator.create().newInstance(R::class.java)
        }
    }
}
