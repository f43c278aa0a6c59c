package com.lanrato.riversdk.global.model

/**
 * Outcome of the captcha page: SUCCESS with its ticket and random string, FAIL with the error, or
 * CANCEL with the captcha app id. Two results are equal when their codes are, so a result made
 * from SUCCESS.code compares equal to SUCCESS.
 */
class CaptchaVerifyResult(val code: Int) {
    var captchaTicket: String = ""
    var captchaRandstr: String = ""
    var appId: String = ""
    var errorCode: String = ""
    var errorMessage: String = ""

    /**
     * Only the code counts: two results with different tickets or errors are still equal. hashCode
     * matches this, e.g. code 1 hashes to 1.
     */
    override fun equals(other: Any?): Boolean {
        return other is CaptchaVerifyResult && other.code == code
    }

    override fun hashCode(): Int {
        return code
    }

    companion object {
        /**
         * Shared instances: setting fields on one of these changes it for every caller that uses
         * it.
         */
        val SUCCESS = CaptchaVerifyResult(1)
        val FAIL = CaptchaVerifyResult(0)
        val CANCEL = CaptchaVerifyResult(-1)
    }
}
