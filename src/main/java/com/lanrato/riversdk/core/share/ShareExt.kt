package com.lanrato.riversdk.core.share

import android.app.Activity
import android.net.Uri
import android.util.Base64
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.webveiew.utils.fileToUri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 网页传来的分享图片（base64 或网络地址）转成本地文件的 uri
 */
object ShareExt {

    private const val TAG = "ShareExt"

    /**
     * The uri of the image to share, or null when there is none
     */
    interface ConstructCallback {
        fun onFinish(uri: Uri?)
    }

    /**
     * A base64 image wins over the url. The file is written off the main thread into the cache
     * folder "share", and the callback runs on the main thread; null when both are empty or the
     * image cannot be saved.
     */
    fun constructUri(activity: Activity, imageBase64Str: String?, imageUrl: String?, callback: ConstructCallback) {
        // Answers at once on the caller's thread when there is nothing to save.
        if (imageBase64Str.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
            callback.onFinish(null)
            return
        }
        // Only the application context goes into the background task, so the activity is not held.
        val appContext = activity.applicationContext
        TaskExecutor.getInstance().execute {
            // Any exception, such as bad base64 or a network error, ends as a null uri.
            val file = try {
                // imageUrl!! holds: the early return leaves imageUrl non-empty whenever the base64
                // is empty.
                if (!imageBase64Str.isNullOrEmpty()) saveBase64(File(appContext.cacheDir, "share"), imageBase64Str)
                else download(File(appContext.cacheDir, "share"), imageUrl!!)
            } catch (e: Exception) {
                LogHelper.e(TAG, "constructUri failed e=$e")
                null
            }
            val uri = file?.let { fileToUri(it, appContext) }
            TaskExecutor.getInstance().runOnUiThread { callback.onFinish(uri) }
        }
    }

    /**
     * Accepts the bare base64 text or a data url such as "data:image/png;base64,....".
     */
    private fun saveBase64(dir: File, base64Str: String): File {
        // Without the marker the whole string is decoded; "data:image/png;base64,AAA" gives "AAA".
        val data = base64Str.substringAfter("base64,")
        val bytes = Base64.decode(data, Base64.DEFAULT)
        dir.mkdirs()
        // Named by time and always given .png, whatever the image format.
        val file = File(dir, "share_${System.currentTimeMillis()}.png")
        file.writeBytes(bytes)
        return file
    }

    private fun download(dir: File, imageUrl: String): File? {
        val connection = URL(imageUrl).openConnection() as HttpURLConnection
        try {
            // 15 s each for connecting and for reading.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            // Any response other than 200 yields no file.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                LogHelper.e(TAG, "download $imageUrl code=${connection.responseCode}")
                return null
            }
            dir.mkdirs()
            val file = File(dir, "share_${System.currentTimeMillis()}.png")
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        } finally {
            // Runs on every path, including the early null return.
            connection.disconnect()
        }
    }
}
