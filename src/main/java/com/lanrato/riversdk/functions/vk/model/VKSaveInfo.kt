/*
 * Saved photo ids; getAttachment gives "photo5_7" for ownerId 5 and id 7.
 */
package com.lanrato.riversdk.functions.vk.model

class VKSaveInfo(
    val id: Int,
    val albumId: Int,
    val ownerId: Int
) {
    fun getAttachment(): String {
        return "photo" + ownerId + "_" + id
    }
}
