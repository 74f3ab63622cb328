package com.brideno.common.ext

import android.net.Uri
import androidx.core.net.toUri
import app.toast.AppContext
import java.io.File
import java.io.IOException
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.BufferedSink
import okio.source
import kotlin.io.use

fun String.createFormPart(fieldName: String): MultipartBody.Part {
    return MultipartBody.Part.createFormData(fieldName, this)
}

fun String.createFilePart(fileName: String, filedName: String): MultipartBody.Part {

    val requestBody = if (!this.isContentUri()) {
        //file
        File(this).asRequestBody("multipart/form-data".toMediaType())
    } else {
        //uri
        val uri = this.toUri()
        uri.uriRequestBody("multipart/form-data".toMediaType())
    }
    // fileName is the file name sent with the part. filedName is the form field name.
    return MultipartBody.Part.createFormData(filedName, fileName, requestBody)
}


fun Uri.uriRequestBody(contentType: MediaType? = null): RequestBody {

    return object : RequestBody() {

        override fun contentType(): MediaType? {
            return contentType
        }

        /**
         * The length is the one reported by the file descriptor, or -1 when unknown. It is 0 when the
         * stream can't be opened.
         */
        override fun contentLength(): Long {
            return getUriLength()
        }

        override fun writeTo(sink: BufferedSink) {

            // A new stream is opened on every write, so the body can be written again on retry. If
            // the stream can't be opened, an IOException is thrown.
            (openUriStream() ?: throw IOException("Cannot open $this@uriRequestBody")).source().use { source ->
                sink.writeAll(source)//自动关闭
            }
        }
    }
}

fun Uri.getUriLength(): Long {
    return try {
        // Each call opens and closes its own descriptor. It returns 0 without an application or when
        // opening fails.
        return AppContext.getApplication()?.contentResolver?.openAssetFileDescriptor(this, "r")
            ?.use { it.length } ?: 0
    } catch (e: Exception) {
        e.printStackTrace()
        return 0
    }
}

fun String.isContentUri(): Boolean {
    return this.startsWith("content://")
}

/**
 * The caller owns the returned stream and must close it. It is null without an application or when
 * opening fails.
 */
fun Uri.openUriStream(): InputStream? {
    return try {
        return AppContext.getApplication()?.contentResolver?.openInputStream(this)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
