package binder

import android.os.Binder

/**
 * Carries data in a Bundle by reference (Bundle.putBinder), within this process, so large lists
 * are not serialized into an Intent. BundleHelper.takeFrom reads it back.
 */
class ListBinder<T>(val data: T) : Binder()
