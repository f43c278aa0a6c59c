package com.lanrato.riversdk.core.webveiew.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.lanrato.riversdk.common.log.LogHelper
import java.io.File

private const val TAG = "FileUriUtils"

/**
 * Authority suffix of the SDK's FileProvider: the provider is declared as
 * "<applicationId>.riversdk.fileprovider".
 */
const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".riversdk.fileprovider"

/**
 * A uri another app (the camera) may write the file through: a content uri from the SDK's
 * FileProvider, or a file uri when no such provider is declared.
 */
fun fileToUri(file: File, context: Context): Uri {
    return try {
        FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX, file)
    } catch (e: Exception) {
        LogHelper.w(TAG, "fileToUri no FileProvider for $file, e=$e")
        Uri.fromFile(file)
    }
}

/**
 * The file behind a uri: the file itself for a file uri, otherwise a copy of the content in the
 * app's cache folder under the content's display name. Null when it cannot be read.
 */
fun uriToFile(uri: Uri, context: Context): File? {
    if (ContentResolver.SCHEME_FILE == uri.scheme) {
        return uri.path?.let { File(it) }
    }
    return try {
        val name = queryDisplayName(context, uri)?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "upload_${System.currentTimeMillis()}"
        val target = File(context.cacheDir, name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source ->
            target.outputStream().use { sink -> source.copyTo(sink) }
        }
        target
    } catch (e: Exception) {
        LogHelper.w(TAG, "uriToFile failed uri=$uri e=$e")
        null
    }
}

private fun queryDisplayName(context: Context, uri: Uri): String? {
    return try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
