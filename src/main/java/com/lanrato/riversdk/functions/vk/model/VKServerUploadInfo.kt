/*
 * Holds an upload URL and the album and user ids it targets.
 */
package com.lanrato.riversdk.functions.vk.model

class VKServerUploadInfo(
    val uploadUrl: String,
    val albumId: Int,
    val userId: Int
)
