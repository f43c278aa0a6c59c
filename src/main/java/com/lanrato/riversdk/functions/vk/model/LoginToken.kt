/*
 * Immutable holder for a VK login result with six string fields. Its toString prints each field as
 * name='value', and its companion holds string keys whose values equal their own names.
 */
package com.lanrato.riversdk.functions.vk.model

data class LoginToken(
    val accessToken: String,
    val secret: String,
    val userId: String,
    val phone: String,
    val email: String,
    val phoneAccessKey: String
) {
    /**
     * Each field is wrapped in single quotes, so a userId of "42" appears as userId='42'.
     */
    override fun toString(): String {
        return "LoginToken{" +
                "accessToken='" + accessToken + '\''.toString() +
                ", secret='" + secret + '\''.toString() +
                ", userId='" + userId + '\''.toString() +
                ", phone='" + phone + '\''.toString() +
                ", email='" + email + '\''.toString() +
                ", phoneAccessKey='" + phoneAccessKey + '\''.toString() +
                '}'
    }
    companion object {
        const val VK_ACCESS_TOKEN = "VK_ACCESS_TOKEN"
        const val VK_SECRET = "VK_SECRET"
        const val VK_USERID = "VK_USERID"
        const val VK_PHONE = "VK_PHONE"
        const val VK_EMAIL = "VK_EMAIL"
        const val VK_PHONE_ACCESS_KEY = "VK_PHONE_ACCESS_KEY"
    }
}
