/*
 * Posts to a VK wall through the VK SDK. All requests run one after another on the manager that
 * onExecute receives. Each local image takes two steps: an HTTP upload to a wall upload server
 * fetched once per post, then photos.saveWallPhoto, whose saved photo becomes an attachment
 * string. The attachments and the optional image URL are joined with commas into one wall.post
 * call, and the parsed post_id is the command's result. Each nested parser reads one response
 * shape and throws a JSONException on any missing key, which stops the command.
 */
package com.lanrato.riversdk.functions.vk.ext

import android.net.Uri
import com.lanrato.riversdk.functions.vk.model.VKFileUploadInfo
import com.lanrato.riversdk.functions.vk.model.VKSaveInfo
import com.lanrato.riversdk.functions.vk.model.VKServerUploadInfo
import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONObject

/**
 * 发一条VK墙贴：本地图片先上传到墙相册，再连同文字（和网络图片链接）发出，结果是 post_id
 */
class VKWallPostCommand(
    private val message: String? = null,
    private val imageUrl: String? = null,
    private val uris: List<Uri> = listOf(),
) : ApiCommand<Int>() {

    override fun onExecute(manager: VKApiManager): Int {
        // Attachments keep their order: the uploaded photos in list order come first, and the
        // image URL comes last.
        val attachments = mutableListOf<String>()
        if (uris.isNotEmpty()) {
            // One upload server serves every photo of the post.
            val uploadInfo = getServerUploadInfo(manager)
            // Each photo is uploaded and saved before the next one starts. An exception on any
            // photo ends onExecute, so wall.post is never called.
            uris.forEach { attachments.add(uploadPhoto(it, uploadInfo, manager).getAttachment()) }
        }
        // A network image goes along as a link attachment.
        if (!imageUrl.isNullOrEmpty()) {
            attachments.add(imageUrl)
        }
        // A null message is sent as an empty string. With no photos and no URL, attachments is
        // also empty. Two photos a1, a2 plus a URL u give "a1,a2,u".
        val call = VKMethodCall.Builder()
            .method("wall.post")
            .args("message", message ?: "")
            .args("attachments", attachments.joinToString(","))
            .build()
        return manager.execute(call, ResponseApiParser())
    }

    private fun getServerUploadInfo(manager: VKApiManager): VKServerUploadInfo {
        val call = VKMethodCall.Builder()
            .method("photos.getWallUploadServer")
            .build()
        return manager.execute(call, ServerUploadInfoParser())
    }

    private fun uploadPhoto(uri: Uri, serverUploadInfo: VKServerUploadInfo, manager: VKApiManager): VKSaveInfo {
        val fileUploadCall = VKHttpPostCall.Builder()
            .url(serverUploadInfo.uploadUrl)
            .args("photo", uri, "image.jpg")
            .build()
        // The upload server answers with plain text rather than a VK method response, so a plain
        // VKApiResponseParser reads it.
        val fileUploadInfo = manager.execute(fileUploadCall, null, FileUploadInfoParser())

        // server, photo and hash go back unchanged from the upload response so that the save
        // refers to that exact upload.
        val saveCall = VKMethodCall.Builder()
            .method("photos.saveWallPhoto")
            .args("server", fileUploadInfo.server)
            .args("photo", fileUploadInfo.photo)
            .args("hash", fileUploadInfo.hash)
            .build()
        return manager.execute(saveCall, SaveInfoParser())
    }

    private class ResponseApiParser : VKApiJSONResponseParser<Int> {
        override fun parse(responseJson: JSONObject): Int {
            // wall.post answers {response:{post_id:N}}, and N is the command's result.
            return responseJson.getJSONObject("response").getInt("post_id")
        }
    }

    /**
     * Every field is required. getString and getInt throw if upload_url, album_id or user_id is
     * missing.
     */
    private class ServerUploadInfoParser : VKApiJSONResponseParser<VKServerUploadInfo> {
        override fun parse(responseJson: JSONObject): VKServerUploadInfo {
            val response = responseJson.getJSONObject("response")
            return VKServerUploadInfo(
                uploadUrl = response.getString("upload_url"),
                albumId = response.getInt("album_id"),
                userId = response.getInt("user_id")
            )
        }
    }

    private class FileUploadInfoParser : VKApiResponseParser<VKFileUploadInfo> {
        override fun parse(response: String): VKFileUploadInfo {
            // The raw body is parsed here, so a reply that is not JSON throws a JSONException.
            val json = JSONObject(response)
            return VKFileUploadInfo(
                server = json.getString("server"),
                photo = json.getString("photo"),
                hash = json.getString("hash")
            )
        }
    }

    private class SaveInfoParser : VKApiJSONResponseParser<VKSaveInfo> {
        override fun parse(responseJson: JSONObject): VKSaveInfo {
            // photos.saveWallPhoto answers with an array. Only its first entry is read, because
            // each call saves a single uploaded file.
            val photo = responseJson.getJSONArray("response").getJSONObject(0)
            return VKSaveInfo(
                id = photo.getInt("id"),
                albumId = photo.getInt("album_id"),
                ownerId = photo.getInt("owner_id")
            )
        }
    }
}
