/*
 * Runs a traceroute as one diagnosis-chain step, collecting callback text into a private buffer.
 * handle() starts the trace on the chain's scope only if the network is available, lets later
 * handlers proceed, awaits the task, then copies the buffer into the chain's shared log.
 */
package com.lanrato.riversdk.core.diagnosis.net.traceroute

import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class TracerouteHandler : IHandlerInterface, TraceRouteCallback {

    private val logInfo = StringBuilder(256)

    private fun appendTraceRouteInfo(text: String) {
        logInfo.append(text)
    }

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val job = chain.scope.async {
            if (NetworkUtil.isNetworkAvailable(chain.applicationContext)) {
                TraceRoute.apply {
                    setCallback(this@TracerouteHandler)
                    detect(chain.applicationContext)
                }
            }
        }
        // Proceeding before await lets later handlers run while the trace task is still going.
        chain.proceed()
        job.await()
        chain.logInfo.append(logInfo)
        // Cleared so a reused handler doesn't repeat this run's text in the next chain's log.
        logInfo.clear()
    }

    override fun onFailed(code: Int, reason: String) {
        appendTraceRouteInfo("\ntraceroute failed." + "code:" + code + ",reason:" + reason + "\n")
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        appendTraceRouteInfo("traceroute finish \n\n")
    }

    override fun onUpdate(text: String) {
        appendTraceRouteInfo(text)
    }
}
