/*
 * Cleans analytics event data before it is reported: null values become empty strings, and string
 * values inside nested maps are adjusted by their key. Nested msg strings are scrubbed and
 * shortened, url strings lose their query part, roleName is only checked, and other strings are
 * scrubbed only for events listed in sdkEventTypes. All of these checks go through isValidValue,
 * whose last flag decides whether a match is replaced or only logged.
 */
package com.lanrato.riversdk.core.monitor.filters

import android.text.TextUtils
import com.lanrato.riversdk.analytics.DataFilter
import com.lanrato.riversdk.common.log.LogHelper
import java.util.regex.Matcher
import java.util.regex.Pattern

class InvalidValueDataFilter constructor(private val sdkEventTypes: Set<String>?) : DataFilter {

    private val TAG = "InvalidValueDataFilter"

    private val MSG_MAX_LENGTH = 500

    override fun filter(eventName: String?, data: MutableMap<String, Any?>?) {
        // With no data or no event name nothing is changed; the event name is needed because it
        // picks the scrubbing mode and appears in the warnings.
        data?: return
        eventName?: return

        for (entries in data) {
            if(entries.value == null){
                data[entries.key] = ""
            }
            // Only one level of nesting is processed; strings held directly in the top-level map
            // are left as they are.
            if (entries.value is MutableMap<*, *>) {
                val extraHashMap = entries.value as MutableMap<String, Any?>

                for (subEntries in extraHashMap) {
                    if (subEntries.value == null) {
                        extraHashMap[subEntries.key] = ""
                    } else if (subEntries.key == "msg" && subEntries.value is String) {
                        extraHashMap[subEntries.key] = handleMsg(eventName, subEntries.value as String)
                    } else if (subEntries.key == "url" && subEntries.value is String) {
                        extraHashMap[subEntries.key] = clipGetRequestUrl(subEntries.value as String)
                    } else if (subEntries.key == "roleName" && subEntries.value is String) {
                        // roleName always passes false, so its special characters are logged but
                        // the value is returned unchanged.
                        extraHashMap[subEntries.key] = isValidValue(eventName, subEntries.key, subEntries.value as String, false)
                    }else {
                        if (subEntries.value is String ) {
                            var isRetainedValue = false
                            // A null or empty sdkEventTypes means no event gets its ordinary
                            // string values scrubbed here.
                            if(sdkEventTypes != null && sdkEventTypes.isNotEmpty()){
                                if(sdkEventTypes.contains(eventName)) isRetainedValue = true
                            }
                            val validValue = isValidValue(eventName,subEntries.key,subEntries.value as String,isRetainedValue)
                            if(validValue!=subEntries.value){
                                extraHashMap[subEntries.key] = validValue
                            }
                        }
                    }
                }
            }
        }
    }

    private fun clipGetRequestUrl(url: String): String {
        var getRequestUrl: String = url
        if (TextUtils.isEmpty(url)) {
            return url
        }
        val idx = getRequestUrl.indexOf("?")
        if (idx > 0) {
            getRequestUrl = getRequestUrl.substring(0, idx)
        }
        return getRequestUrl
    }

    private fun handleMsg(eventName: String?, msg: String): String? {
        var msgString = isValidValue(eventName, "msg", msg, true)
        // The cut comes after scrubbing, so a 600-character msg comes back as its first 500
        // characters.
        if (msgString != null && msgString.length > MSG_MAX_LENGTH) {
            msgString = msgString.substring(0, MSG_MAX_LENGTH)
        }
        return msgString
    }

    private fun isValidValue(
        eventName: String?,
        key: String,
        value: String,
        isRetainSpecialChar: Boolean
    ): String {
        if (!TextUtils.isEmpty(value)) {
            val pattern: Pattern = Pattern.compile("\"|\n|\r|\t")
            val matcher: Matcher = pattern.matcher(value)
            if (matcher.find()) {
                LogHelper.w(TAG, "请注意上报的{$key}数据有特殊字符，event_name：$eventName， 特殊value：$value")
                // With the flag false only a warning is written and the original value is
                // returned; with true every quote, newline, carriage return and tab becomes a
                // space, so a"b becomes a b.
                if (isRetainSpecialChar) {
                    val replacedStr: String = matcher.replaceAll(" ")
                    LogHelper.w(TAG, "替换特殊value：$value 为 $replacedStr")
                    return replacedStr
                }
            }
        }
        return value
    }
}
