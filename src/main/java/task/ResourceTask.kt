package task

import android.content.res.AssetManager
import android.os.AsyncTask
import beauty.BeautyResourceLoader
import java.io.File
import java.io.IOException

/**
 * Copies the assets folder named in execute(name) to <external files dir>/assets/<name>, where the
 * effect SDK reads its resources; existing files are overwritten. The callback hears onStart
 * before the copy and onLoaded(success) after it, both on the main thread.
 */
@Suppress("DEPRECATION")
class ResourceTask(private val callback: BeautyResourceLoader.Callback) : AsyncTask<String, Void, Boolean>() {

    override fun onPreExecute() {
        callback.onStart()
    }

    override fun doInBackground(vararg params: String): Boolean {
        val name = params[0]
        val context = callback.context
        val targetDir = context.getExternalFilesDir("assets") ?: return false
        return try {
            copyAsset(context.assets, name, File(targetDir, name))
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    override fun onPostExecute(result: Boolean) {
        callback.onLoaded(result)
    }

    /**
     * Copies a file, or a folder with everything below it. An asset path with no children is taken
     * as a file, so a missing or empty folder fails with an IOException.
     */
    private fun copyAsset(assets: AssetManager, path: String, target: File) {
        val children = assets.list(path)
        if (children.isNullOrEmpty()) {
            target.parentFile?.mkdirs()
            assets.open(path).use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
        } else {
            target.mkdirs()
            children.forEach { copyAsset(assets, "$path/$it", File(target, it)) }
        }
    }
}
