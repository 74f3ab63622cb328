package beauty

import android.content.Context

/**
 * Loading of the beauty effect resources; task.ResourceTask does the copying.
 */
object BeautyResourceLoader {

    /**
     * Told by ResourceTask: onStart before the copy, onLoaded(success) after it, both on the main
     * thread. context is where the resources are read from and copied to.
     */
    interface Callback {
        val context: Context
        fun onStart()
        fun onLoaded(result: Boolean)
    }
}
