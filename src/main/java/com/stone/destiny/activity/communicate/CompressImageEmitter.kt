package com.stone.destiny.activity.communicate

import android.net.Uri
import io.reactivex.ObservableEmitter
import com.stone.destiny.utils.FileUtils
import java.io.File

// Emits the compressed image file, or an error when compression yields no file.
internal class CompressImageEmitter(
    private val uri: Uri,
) : (ObservableEmitter<File>) -> Unit {
    public override fun invoke(emitter: ObservableEmitter<File>) {
        // The second argument is 10 * 1024 * 1024 = 10,485,760 (10 MiB).
        val compressedFile = FileUtils.compressImageFile(uri, 10 * 1024 * 1024L)
        if (compressedFile == null) {
            // A bare Throwable carries no message for subscribers.
            emitter.onError(Throwable())
        } else {
            emitter.onNext(compressedFile)
        }
    }
}
