package com.lanrato.riversdk.core.firebase.model

/**
 * 推送检测结果中的一项，经 Gson 以字段名转成 JSON 交给网页：
 * {"type":"notice_perm","name":"...","description":"...","result":"0","isGuide":true}
 *
 * @param type the check's type, which the page passes back to pushGuideOperate
 * @param result "1" when the check passed, "0" when it failed
 * @param isGuide true when a failed check has a guide step the page can offer
 */
data class DetectEntity(
    val type: String,
    val name: String,
    val description: String,
    val result: String,
    val isGuide: Boolean
) {
    companion object {
        /**
         * Strings rather than booleans, as the page reads them in the JSON shape above.
         */
        const val RESULT_PASS = "1"
        const val RESULT_FAIL = "0"
    }
}
