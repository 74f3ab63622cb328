package binder

import android.os.Bundle

object BundleHelper {

    /**
     * The data of the ListBinder put in bundle under key; null when bundle is null, holds no
     * ListBinder there, or holds other data than T.
     */
    inline fun <reified T> takeFrom(key: String, bundle: Bundle?): T? {
        return (bundle?.getBinder(key) as? ListBinder<*>)?.data as? T
    }
}
