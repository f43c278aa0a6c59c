/*
 * Runs HTTP detection alongside the rest of the chain, buffers its log, and copies that log into
 * the shared log once both finish.
 */
package com.lanrato.riversdk.core.diagnosis.net.http

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class HttpHandler : IHandlerInterface, HttpManager.OnHttpListener {

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val async = chain.scope.async {
            HttpManager.setOnHttpListener(this@HttpHandler)
            HttpManager.detect(chain.applicationContext)
        }
        // Later handlers finish and append first, so the shared log holds their text ahead of this
        // handler's.
        chain.proceed()
        async.await()
        chain.logInfo.append(logInfo)
        logInfo.clear()
    }

    private val logInfo = StringBuilder()
    override fun onHttpLog(message: String?) {
        logInfo.append(message)
    }
}
