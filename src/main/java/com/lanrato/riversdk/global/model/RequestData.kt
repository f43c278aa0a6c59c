package com.lanrato.riversdk.global.model

import com.lanrato.riversdk.core.callback.ResultCallback

import org.json.JSONObject

/**
 * A request kept so that it can be sent again, as it was, once the captcha is passed.
 */
data class RequestData(
    val url: String?,
    val requestMethod: Int,
    val params: Map<String, String>,
    val isShowProgress: Boolean,
    val callback: ResultCallback<JSONObject?>?
)
