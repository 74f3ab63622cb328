/*
 * Gathers the app's file handling, all tied to the single application instance: paths under
 * internal files, cache and app-specific external storage, stream copying, tree deletion, zip
 * extraction, FileProvider sharing and MediaStore saving. Directory helpers run ensureDirectory so
 * callers get an existing folder. Copy paths hand both streams to copyStream, which closes them.
 * Incoming Uris go through getFileFromUri, which maps its own FileProvider Uris back to
 * external-files paths, accepts file Uris outside the app data dir, or copies content Uris into a
 * cache temp file. compressImageFile builds on that result and overwrites it in place.
 */
package com.stone.destiny.utils

import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.stone.destiny.DestinyApplication
import com.stone.destiny.activity.BaseActivity
import app.support.ViewUtils
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object FileUtils {

    /**
     * getFileUri builds Uris with this authority, and getFileFromUri compares incoming authorities
     * against it to spot Uris it produced; FileProvider.getUriForFile throws if no provider is
     * registered under it.
     */
    private val fileProviderAuthority = "${DestinyApplication.instance.packageName}.file_provider"

    /**
     * Keys are matched against the second-to-last Uri path segment, and values go to
     * getExternalFilesDir; a key not in the map yields null, and getExternalFilesDir(null) gives
     * the root app-specific external files dir.
     */
    private val folderPaths = mapOf(
        "QiY_Documents" to "/Documents/",
        "QiY_DCIM" to "/DCIM/",
    )


    /**
     * 解压压缩包
     * @param file 压缩文件
     * @param folderPath 解压目标文件夹
     * @param password 密码（可不填）
     */
    @JvmStatic
    fun unzipFile(file: File, folderPath: String, password: String = ""): Boolean {
        try {
            val parentDir = getInternalFolder(folderPath)
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }

            // getInternalFolder has already created the folder under filesDir; only ZipException
            // is turned into false, while other exceptions propagate to the caller.
            val zipArchive = ZipFile(file)

            // The password is applied only to encrypted archives, so with the default argument an
            // encrypted archive gets an empty char array.
            if (zipArchive.isEncrypted) {
                zipArchive.setPassword(password.toCharArray())
            }

            // 解压全部文件
            zipArchive.extractAll(parentDir.absolutePath)

            return true
        } catch (e: ZipException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * An existing directory is kept, while a regular file at the same path is deleted so mkdirs
     * can create the directory and any missing parents; the results of delete and mkdirs are
     * ignored, so a failure surfaces only when the folder is used.
     */
    private fun ensureDirectory(folder: File) {
        if (folder.exists()) {
            if (folder.isDirectory) {
                return
            }
            folder.delete()
        }
        folder.mkdirs()
    }

    @JvmStatic
    fun copyFile(oldFile: File, newFile: File): Boolean {
        // Both streams are opened before copying, so a missing oldFile throws
        // FileNotFoundException here instead of returning false; newFile is created or truncated.
        return copyStream(FileInputStream(oldFile), FileOutputStream(newFile))
    }

    /**
     * The caller hands over ownership of both streams: they are closed on success, and closed
     * best-effort after an IOException, which returns false; other exception types leave them
     * open.
     */
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream): Boolean {
        try {
            val buffer = ByteArray(1024)
            var byteRead: Int
            // The read count is assigned inside `also` before the comparison, so a short final
            // chunk writes only byteRead bytes and the loop ends only on -1.
            while (-1 != inputStream.read(buffer).also { byteRead = it }) {
                outputStream.write(buffer, 0, byteRead)
            }
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            try { inputStream.close() } catch (ignored: IOException) { }
            try { outputStream.close() } catch (ignored: IOException) { }
        }
        return false
    }

    @JvmStatic
    fun deleteRecursive(rootFile: File): Boolean {
        // Children go first because File.delete fails on a non-empty directory; child results are
        // ignored and only the root's result is returned, so false means part of the tree remains.
        // A null listFiles (unreadable directory) skips the recursion.
        if (rootFile.isDirectory) {
            rootFile.listFiles()?.let { list ->
                if (list.isNotEmpty()) {
                    for (file in list) {
                        deleteRecursive(file)
                    }
                }
            }
        }
        return rootFile.delete()
    }

    /**
     * Grants read and write on uri to the first activity that resolves the intent, then pins the
     * intent to that component so the app that got the grant is the one launched; with no match,
     * the intent only carries the flags.
     */
    @JvmStatic
    fun grantFilePermission(
        activity: BaseActivity,
        intent: Intent,
        uri: Uri,
    ) {
        // 调用收发双方的intent都要赋予权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 统计可处理文件的app
        val resInfoList = activity.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resInfo in resInfoList) {
            val packageName = resInfo.activityInfo.packageName
            LogUtils.error("doGrantFilePermission uri = $uri")
            LogUtils.error("doGrantFilePermission packageName = $packageName")

            // 赋予Uri权限给处理app
            activity.grantUriPermission(
                packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )

            // Setting the component and breaking means later matches get no grant, so the order
            // from queryIntentActivities decides the target.
            intent.component = ComponentName(packageName, resInfo.activityInfo.name)
            // 仅需要第一个 app 的需要，退出
            break
        }
    }

    /**
     * 将asset文件拷贝到内部files目录
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetToFilesDir(fileName: String): File {
        // The asset name is reused as the file name under filesDir, so a name with slashes needs
        // those subfolders to exist; an existing file is overwritten.
        val targetFile = getInternalFile(fileName)
        val assetManager = DestinyApplication.instance.assets
        val isr = assetManager.open(fileName)
        var os: FileOutputStream? = null
        try {
            val buff = ByteArray(2048)
            os = FileOutputStream(targetFile)
            var len: Int
            while (isr.read(buff).also { len = it } > -1) {
                os.write(buff, 0, len)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The error is logged and rethrown, and finally closes both streams either way.
            throw e
        } finally {
            isr.close()
            os?.close()
        }
        return targetFile
    }

    private fun createTempFile(ext: String, saveAsCache: Boolean = true): File {
        val application = DestinyApplication.instance

        val dirFile = if (saveAsCache) application.cacheDir
        else application.externalCacheDir

        // Current millis plus a random 0–999 value, for example 1234_567.png, keeps names apart
        // between calls; only the File object is made, not the file.
        val fileName = "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.$ext"
        return File(dirFile, fileName)
    }

    @JvmStatic
    fun getExternalDcimFile(fileName: String): File {
        val dirFile = DestinyApplication
            .instance
            .getExternalFilesDir(Environment.DIRECTORY_DCIM)
        return File(dirFile, fileName)
    }

    @JvmStatic
    fun getExternalDocumentFile(fileName: String): File {
        val dirFile = DestinyApplication
            .instance
            .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        return File(dirFile, fileName)
    }

    @JvmStatic
    fun getExternalDocumentFolder(folderName: String): File {
        val dirFile = DestinyApplication
            .instance
            .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)

        val folderPath = "${dirFile?.absolutePath}/$folderName/"
        val folder = File(folderPath)

        // File drops the trailing slash from folderPath; ensureDirectory makes sure the returned
        // folder exists as a directory.
        ensureDirectory(folder)

        return folder
    }

    @JvmStatic
    fun getExternalDownloadFile(fileName: String): File {
        val dirFile = DestinyApplication
            .instance
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        return File(dirFile, fileName)
    }

    @JvmStatic
    fun getExternalDownloadFolder(folderName: String): File {
        val dirFile = DestinyApplication
            .instance
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

        val folderPath = "${dirFile?.absolutePath}/$folderName/"
        val folder = File(folderPath)

        ensureDirectory(folder)

        return folder
    }

    @JvmStatic
    fun getFileFromUri(uri: Uri): File? {
        // 是否通过 FileProvider 传过来的资源文件
        if (fileProviderAuthority == uri.authority) {
            // For a path "/QiY_DCIM/photo.jpg", split gives ["", "QiY_DCIM", "photo.jpg"]:
            // folderPaths picks the directory from index 1 and the file name comes from index 2;
            // the return inside run leaves the method, skipping scheme handling.
            uri.path
                ?.split('/')
                ?.run {
                    val folderPath = DestinyApplication
                        .instance
                        .getExternalFilesDir(folderPaths[get(size - 2)])
                    val fileName = get(size - 1)

                    return File(folderPath, fileName)
                }
        }

        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                val file = File(requireNotNull(uri.path))
                // File Uris are returned as-is, without copying, unless their canonical path lies
                // under the app's data dir, for example a file in shared_prefs, which yields null.
                if (isInAppDataDir(file)) null else file
            }
            ContentResolver.SCHEME_CONTENT -> {
                val contentResolver = DestinyApplication
                    .instance
                    .contentResolver

                // 第一次查询转存文件
                val returnCursor =
                    contentResolver.query(uri, null, null, null, null)

                try {
                    returnCursor?.run {
                        // moveToFirst is unchecked, so an empty cursor or a missing DISPLAY_NAME
                        // column (index -1) makes getString throw, which the catch turns into
                        // null.
                        moveToFirst()

                        val fd = contentResolver.openInputStream(uri) ?: return null

                        val index = getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val displayName = getString(index)
                        // A display name "IMG_01.png" gives "png"; a name without a dot becomes
                        // the whole extension, since lastIndexOf returns -1 and substring starts
                        // at 0.
                        val extension = getExtensionFromPath(displayName)
                        val tempFile = createTempFile(extension)

                        // copyStream closes both fd and the temp file stream.
                        copyStream(fd, FileOutputStream(tempFile))
                        returnCursor.close()

                        return tempFile
                    }
                } catch (e: Exception) {
                    return null
                } finally {
                    returnCursor?.close()
                }
            }
            else -> null
        }
    }

    private fun isInAppDataDir(file: File): Boolean {
        return try {
            // Canonical paths resolve symlinks and "..", and requiring the separator after dataDir
            // keeps a sibling such as "com.appX" from matching "com.app". An IOException counts as
            // inside, so getFileFromUri returns null.
            val dataDir = File(DestinyApplication.instance.applicationInfo.dataDir).canonicalPath
            val path = file.canonicalPath
            path == dataDir || path.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            true
        }
    }

    @JvmStatic
    fun getFileExtension(file: File): String {
        return getExtensionFromPath(file.absolutePath)
    }

    @JvmStatic
    fun getExtensionFromPath(filePath: String): String {
        return filePath.run {
            // Text after the last dot: "a/b.tar.gz" gives "gz", "a.b/c" gives "b/c", and no dot
            // gives the whole string.
            substring(lastIndexOf('.') + 1)
        }
    }

    @JvmStatic
    fun getInternalFile(fileName: String): File {
        val dir = DestinyApplication
            .instance
            .filesDir
        return File(dir, fileName)
    }

    @JvmStatic
    fun getInternalFolder(folderName: String): File {
        val dir = DestinyApplication
            .instance
            .filesDir

        val folderPath = "${dir.absolutePath}/$folderName/"
        val folder = File(folderPath)

        ensureDirectory(folder)

        return folder
    }

    @JvmStatic
    fun getFileUri(file: File): Uri {
        return FileProvider.getUriForFile(
            DestinyApplication.instance,
            fileProviderAuthority,
            file
        )
    }

    @JvmStatic
    fun saveImageToGallery(imageFile: File, saveName: String) {
        saveToMediaStore(imageFile, saveName, Environment.DIRECTORY_DCIM)
    }

    @JvmStatic
    fun saveDocumentToDownloads(documentFile: File, saveName: String) {
        saveToMediaStore(documentFile, saveName, Environment.DIRECTORY_DOCUMENTS)
    }

    private fun saveToMediaStore(
        tempFile: File,
        saveName: String, saveFolder: String
    ) {
        // Only DCIM and DOCUMENTS are accepted, and any other folder throws before anything is
        // inserted.
        val (saveUri, saveMIME) = when (saveFolder) {
            Environment.DIRECTORY_DCIM -> {
                Pair(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/JPEG"
                )
            }
            Environment.DIRECTORY_DOCUMENTS -> {
                Pair(
                    MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    "file/*" // 实际使用时，根据具体关系修改
                )
            }
            else -> {
                throw Exception("保存的公共目录错误")
            }
        }

        val contentResolver = DestinyApplication
            .instance
            .contentResolver

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, saveName)
            put(MediaStore.MediaColumns.MIME_TYPE, saveMIME)
            // From Q, RELATIVE_PATH lets MediaStore place the file under a fixed subfolder; below
            // Q an absolute DATA path on primary storage is used, and the folder is created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "$saveFolder/QiYuan")
            } else {
                val targetFolder = "/storage/emulated/0/$saveFolder/QiYuan"
                ensureDirectory(File(targetFolder))
                put(MediaStore.MediaColumns.DATA, "$targetFolder/$saveName")
            }
        }

        // insert 返回可用于写入的 uri，类似 File 路径
        val saveUri2 = contentResolver.insert(saveUri, values)

        // Need some error handling here.
        if (saveUri2 != null) {

            // 写入图片文件(复制文件流到写入流)
            val inputFileStream = FileInputStream(tempFile)

            val fd = DestinyApplication.instance.contentResolver.openOutputStream(saveUri2) ?: return

            // copyStream closes both the temp file stream and the MediaStore output stream.
            copyStream(inputFileStream, fd)
        }
    }

    @Throws(Exception::class)
    fun createMediaUri(folder: String, fileName: String): Uri? {
        val (saveUri, saveMIME) = when (folder) {
            Environment.DIRECTORY_DCIM -> {
                Pair(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/JPEG"
                )
            }
            Environment.DIRECTORY_DOCUMENTS -> {
                Pair(
                    MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    "file/*" // 实际使用时，根据具体关系修改
                )
            }
            else -> {
                throw Exception("保存的公共目录错误")
            }
        }

        val contentResolver = DestinyApplication
            .instance
            .contentResolver

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, saveMIME)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/QiYuan")
            } else {
                val targetFolder = "/storage/emulated/0/$folder/QiYuan"
                ensureDirectory(File(targetFolder))
                put(MediaStore.MediaColumns.DATA, "$targetFolder/$fileName")
            }
        }

        // insert 返回可用于写入的 uri，类似 File 路径
        return contentResolver.insert(saveUri, values)

    }

    /**
     * Each line gets '\n' appended, so "a\r\nb" becomes "a\nb\n"; the return inside use closes the
     * stream, and an IOException logs and yields "", so the result is never null.
     */
    fun readAssetAsString(
        context: Context,
        assetFileName: String,
    ): String? {
        try {
            context.assets.open(assetFileName).use { inputStream ->
                val reader = BufferedReader(InputStreamReader(inputStream))
                val stringBuilder = StringBuilder()
                var readBuffer: String? = reader.readLine()
                while (readBuffer != null) {
                    stringBuilder.append(readBuffer).append('\n')
                    readBuffer = reader.readLine()
                }
                return stringBuilder.toString()
            }
        } catch (e: IOException) {
            LogUtils.error("loadPemFromAssetFile failed")
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 压缩图片
     */
    fun compressImageFile(uri: Uri, limitSize: Long = -1): File? {
        // Content Uris become a cache copy, but file Uris are used directly, so the final write
        // overwrites the caller's original file.
        val file = getFileFromUri(uri) ?: return null

        // Bounds-only decoding reads dimensions without allocating pixels; -1 for width or height
        // means BitmapFactory could not decode the file, which is returned unchanged.
        val newOpts = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        BitmapFactory.decodeFile(file.path, newOpts)

        if (newOpts.outWidth == -1 ||
            newOpts.outHeight == -1
        ) return file  // 不是标准图片，直接退出

        val orientation = ExifInterface(file.path)
            .getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

        // Only the three pure rotations map to degrees; flipped or transposed EXIF orientations
        // give 0.
        val degree = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        val image = BitmapFactory.decodeFile(file.path)
        val tempBitmap = ViewUtils.rotateBitmap(degree, image)
        // Quality 100 is kept whenever limitSize is zero or negative.
        var scale = 100

        if (limitSize > 0) {
            val output = ByteArrayOutputStream()

            // 先尝试原图比率，得到具体文件大小
            tempBitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                output
            )
            // 原图大小超过限制
            if (output.toByteArray().size > limitSize) {
                // For a limit of 200000 and an 800000-byte first JPEG, scale = 0.25 * 100 = 25;
                // the Float conversion keeps the ratio from truncating to 0.
                scale = ((limitSize / output.toByteArray().size.toFloat()) * 100).toInt()
                // 用比率（原图尺寸 * 比率），得到第一次的具体大小
                tempBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    scale,
                    output
                )
            }

            // 限制图片大小
            while (output.toByteArray().size > limitSize && scale > 0) {
                // 重置，用后一个的比率（原图尺寸 * （比率 - 1）%），逐次递减
                output.reset() //重置output即清空output
                // Each pass compresses at the current scale, then lowers it by one, so if quality
                // 24 is the first to fit, the loop ends with scale 23, which the final write uses;
                // the loop also stops at 0.
                tempBitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    scale--,
                    output
                )//压缩后scale递减，把压缩后的数据存放到output中
            }
        }

        // 真正压缩的文件
        val fos = BufferedOutputStream(FileOutputStream(file))
        // The file keeps its original name and extension even though the bytes are now JPEG, and
        // the stream is not closed if compress throws.
        tempBitmap.compress(
            Bitmap.CompressFormat.JPEG,
            scale,
            fos
        )
        fos.flush()
        fos.close()

        return file
    }
}
