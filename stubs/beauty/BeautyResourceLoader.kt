// Stand-in for the effect SDK sample's resource-unpacking callback (beauty.BeautyResourceLoader; ships as vendor
// demo source, not served by any registry): only the callback interface that task.ResourceTask reports to and
// com.stone.destiny.utils.BeautyResourceCallback implements, written from those callers.
package beauty

import android.content.Context

object BeautyResourceLoader {
    interface Callback {
        /** Context whose assets are copied and whose external files dir receives them. */
        val context: Context

        /** Called on the main thread before the copy starts. */
        fun onStart()

        /** Called on the main thread after the copy, with whether it succeeded. */
        fun onLoaded(result: Boolean)
    }
}
