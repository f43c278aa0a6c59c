/*
 * Gives coroutine code suspend wrappers around the callback-based NetRequestManager. Each public
 * GET or POST overload calls the private request function, which builds a NetRequestMessage,
 * submits it and suspends until the message's ResultCallback fires. A success resumes the caller
 * with the result cast to JSONObject. An error string is thrown into the caller as
 * CoroutineNetException, so callers handle failures with try/catch instead of callbacks.
 */
package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.ResultCallback
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CoroutineNetRequestUtils {

    /**
     * Open, so callers can catch it or its subclasses; it carries only the error text passed to
     * callbackError.
     */
    open class CoroutineNetException(msg: String) : Exception(msg)

    companion object {

        /**
         * The POST overloads rely on the default method code 4 and the GET overloads pass 2;
         * maxRetryTimes defaults to 0 and showProgress to false, so only the overloads that name
         * them change them.
         */
        private suspend fun <T : Any> request(
            context: Context? = null,
            url: String,
            requestMethod: Int = 4,
            params: Map<String, String>,
            showProgress: Boolean = false,
            maxRetryTimes: Int = 0
        ) = suspendCoroutine<T> { continuation ->
            /**
             * 本地网络请求
             */
                NetRequestManager.getInstance().run {
                    submit(
                        NetRequestMessage.obtain().apply {
                            setContext(context)
                            setShowProgress(showProgress)
                            setMaxRetryTimes(maxRetryTimes)
                            setUrl(url)
                            setRequestMethod(requestMethod)
                            setRequestParams(params)
                            // The callback must fire exactly once, because a continuation may be
                            // resumed only one time; until it fires, the calling coroutine stays
                            // suspended.
                            callback = object : ResultCallback<Any?> {
                                override fun callbackSuccess(res: Any?) {
                                    // T is erased at run time, so the result's type is checked
                                    // only where the caller receives it as JSONObject.
                                    continuation.resume(res as T)
                                }

                                override fun callbackError(error: String) {
                                    continuation.resumeWithException(CoroutineNetException(error))
                                }
                            }
                        }
                    )
                }
        }

        /**
         * GET请求
         */
        suspend fun getRequestServer(
            url: String,
            params: Map<String, String>
        ) : JSONObject{
            return request<JSONObject>(url = url, requestMethod = 2, params = params)
        }

        /**
         * POST请求
         */
        suspend fun postRequestServer(
            url: String,
            params: Map<String, String>
        ): JSONObject {
            return request<JSONObject>(url = url, params = params)
        }

        /**
         * GET请求， 指定重试次数
         */
        suspend fun getRequestServer(
            url: String,
            params: Map<String, String>,
            retryTimes: Int
        ): JSONObject {
            return request<JSONObject>(url = url, requestMethod = 2, params = params, maxRetryTimes = retryTimes)
        }

        /**
         * POST请求, 指定重试次数
         */
        suspend fun postRequestServer(
            url: String,
            params: Map<String, String>,
            retryTimes: Int
        ): JSONObject {
            return request<JSONObject>(url = url, params = params, maxRetryTimes = retryTimes)
        }

        /**
         * POST请求， 有进度条
         */
        suspend fun postRequestServer(
            activity: Activity,
            url: String,
            params: Map<String, String>
        ): JSONObject {
            // The activity becomes the request context and showProgress is set to true; this is
            // the only overload that sets either one.
            return request<JSONObject>(context = activity, url = url, params = params, showProgress = true)
        }
    }
}
