package fragments

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Reads the device's pictures and videos from MediaStore for the image picker.
 */
object MediaLoader {

    /**
     * Every image on external storage, newest first, as (folder name, content Uri).
     */
    fun loadImages(context: Context): ArrayList<Pair<String, Uri>> =
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    /**
     * Every video on external storage, newest first, as (folder name, content Uri).
     */
    fun loadVideos(context: Context): ArrayList<Pair<String, Uri>> =
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

    private fun query(context: Context, collection: Uri): ArrayList<Pair<String, Uri>> {
        val result = ArrayList<Pair<String, Uri>>()
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
        // No cursor (no permission or no provider) gives an empty list.
        context.contentResolver.query(
            collection, projection, null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val folderColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)
            while (cursor.moveToNext()) {
                // Files in the storage root have no bucket name.
                val folder = cursor.getString(folderColumn) ?: ""
                result.add(Pair(folder, ContentUris.withAppendedId(collection, cursor.getLong(idColumn))))
            }
        }
        return result
    }
}
