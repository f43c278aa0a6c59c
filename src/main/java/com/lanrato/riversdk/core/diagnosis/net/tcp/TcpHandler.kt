/*
 * Runs TCP detection concurrently in the chain's scope while later handlers proceed, buffers
 * TcpManager's log lines, and appends them to the chain once detection completes.
 */
package com.lanrato.riversdk.core.diagnosis.net.tcp

import com.lanrato.riversdk.core.diagnosis.IHandlerInterface
import kotlinx.coroutines.async

class TcpHandler : IHandlerInterface, TcpManager.OnTcpListener {

    private val logInfo = StringBuilder(256)

    override suspend fun handle(chain: IHandlerInterface.Chain) {
        val job =  chain.scope.async {
            // Registered before detect so the first log lines reach this buffer.
            TcpManager.setOnTcpListener(this@TcpHandler)
            TcpManager.detect(chain.applicationContext)
        }

        chain.proceed()  // 先调用传递执行，让后续任务继续执行


        job.await()   // 等待TCP检测完成后，将日志更新到chain中

        chain.logInfo.append(logInfo)
        logInfo.clear()


    }
    override fun onTcpLog(log: String) {
        logInfo.append(log)
    }
}
