package com.lanrato.riversdk.video.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.VideoCompressListener
import com.lanrato.riversdk.video.VideoManager
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "VideoUtils"

/**
 * Set by cancelCompressVideo and cleared when the next preparation starts.
 */
private val cancelled = AtomicBoolean(false)

/**
 * Duration in milliseconds and MIME type of a video ("" when unknown).
 */
data class VideoInfo(val duration: Long, val mimeType: String)

/**
 * Reads the duration and MIME type of the video at the uri; 0 and "" when they cannot be read.
 */
fun getVideoInfo(context: Context, uri: Uri): VideoInfo {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        // The duration comes as text in milliseconds; a missing or non-numeric value gives 0.
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        val mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            ?: context.contentResolver.getType(uri) ?: ""
        VideoInfo(duration, mimeType)
    } catch (e: Exception) {
        LogHelper.w(TAG, "getVideoInfo failed uri=$uri e=$e")
        // Even when the retriever fails, the MIME type is still taken from the ContentResolver.
        VideoInfo(0L, context.contentResolver.getType(uri) ?: "")
    } finally {
        try {
            // Release errors are swallowed so they cannot replace the returned info.
            retriever.release()
        } catch (ignored: Exception) {
        }
    }
}

/**
 * Prepares the video at the uri for upload: it is written into the SDK's video cache folder,
 * with progress reported to the listener, and the new file is returned. No encoder is used: the
 * stream is copied as it is, so the preset, bit rate level and bit rate cap are only logged.
 * A failure or cancelCompressVideo gives a failed Result (the listener hears onFailure or
 * onCancelled) and leaves no partial file.
 */
fun compressVideo(
    uri: Uri,
    context: Context,
    presetLevel: Int,
    bitRateLevel: Int,
    maxBitRate: Int,
    listener: VideoCompressListener?
): Result<File?> {
    // One flag serves every call: a cancel sent before this point is wiped, and a cancel during
    // any run stops the copy in progress.
    cancelled.set(false)
    LogHelper.d(TAG, "compressVideo uri=$uri presetLevel=$presetLevel bitRateLevel=$bitRateLevel maxBitRate=$maxBitRate")
    listener?.onStart()
    val target = File(VideoManager.INSTANCE.getCacheDir(context), "video_${System.currentTimeMillis()}.mp4")
    return try {
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("can not open $uri")
        // -1 when the provider cannot give a length; progress then jumps straight to 100 at the
        // end.
        val total = context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        input.use { source ->
            target.outputStream().use { sink ->
                val buffer = ByteArray(64 * 1024)
                var copied = 0L
                while (true) {
                    // Checked once per 64 KB chunk, so a cancel takes effect after at most one
                    // more read.
                    if (cancelled.get()) {
                        throw CancellationException("video compression cancelled")
                    }
                    val read = source.read(buffer)
                    if (read < 0) break
                    sink.write(buffer, 0, read)
                    copied += read
                    if (total > 0) {
                        // Example: 16 MB copied of 32 MB gives 50.0.
                        listener?.onProgress(copied * 100f / total)
                    }
                }
            }
        }
        listener?.onProgress(100f)
        listener?.onSuccess(target.length(), target.absolutePath)
        Result.success(target)
    } catch (e: CancellationException) {
        // Removes the partial file before the listener hears of the outcome.
        target.delete()
        listener?.onCancelled()
        Result.failure(e)
    } catch (e: Exception) {
        target.delete()
        listener?.onFailure(e.message ?: e.toString())
        Result.failure(e)
    }
}

/**
 * Stops the preparation that is running, if any.
 */
fun cancelCompressVideo() {
    // Only read between chunks; with no copy running, it is cleared by the next compressVideo.
    cancelled.set(true)
}
