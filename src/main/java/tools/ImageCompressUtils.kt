package tools

import android.net.Uri
import app.support.RxTimers
import com.stone.destiny.activity.communicate.CompressImageEmitter
import java.io.File

object ImageCompressUtils {
    /**
     * Compresses the image at source() to at most 10 MiB on a worker thread and hands the file to
     * onResult on the main thread. A null uri does nothing; a failed compression is only logged.
     */
    fun compress(source: () -> Uri?, onResult: (File) -> Unit) {
        val uri = source() ?: return
        RxTimers.subscribeWithError(CompressImageEmitter(uri), onResult, { it.printStackTrace() })
    }
}
