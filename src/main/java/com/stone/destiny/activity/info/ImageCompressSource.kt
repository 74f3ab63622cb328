/*
 * RxJava emitter body that compresses the image at the captured Uri into a file and emits it once
 * with onNext, never calling onComplete. If compression returns null, it emits an error instead.
 */
package com.stone.destiny.activity.info

import android.net.Uri
import com.stone.destiny.utils.FileUtils
import java.io.File
import io.reactivex.ObservableEmitter

internal class ImageCompressSource(private val uri: Uri) : (ObservableEmitter<File>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<File>) {
        val file: File? = FileUtils.compressImageFile(uri, 2 * 1024 * 1024L)
        if (file != null) {
            emitter.onNext(file)
        } else {
            emitter.onError(Throwable())
        }
    }
}
