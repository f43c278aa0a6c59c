/*
 * Holds the server, photo and hash strings from a VK file upload.
 */
package com.lanrato.riversdk.functions.vk.model

class VKFileUploadInfo(
    val server: String,
    val photo: String,
    val hash: String

)
