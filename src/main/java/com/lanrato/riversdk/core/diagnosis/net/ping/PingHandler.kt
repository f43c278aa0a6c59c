/*
 * Runs PingManager detection in the chain's scope alongside later handlers, ends each ping line
 * with a newline, and copies the buffer into the shared log after both finish.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class PingHandler : IHandlerInterface, PingManager.OnPingListener {

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val async = chain.scope.async {
            PingManager.setOnPingListener(this@PingHandler)
            PingManager.detect(chain.applicationContext)
        }
        chain.proceed()
        async.await()
        chain.logInfo.append(logInfo)
        logInfo.clear()
    }

    private val logInfo: StringBuilder = StringBuilder(256)
    override fun onPingLog(log: String) {
        logInfo.append(log).append("\n")
    }
}
