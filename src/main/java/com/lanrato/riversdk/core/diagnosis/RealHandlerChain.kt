/*
 * Runs the handler list one index per proceed() call, passing the same context, scope and log
 * builder to every link.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class RealHandlerChain(
    override val applicationContext: Context,
    private val handlers: List<IHandlerInterface>,
    private val index: Int,
    override val scope: CoroutineScope,
    override val logInfo: StringBuilder
) : IHandlerInterface.Chain {
    override suspend fun proceed() {
        // Past the last handler this returns, so the last handler's proceed() does nothing.
        if (index >= handlers.size) return
        val chain = RealHandlerChain(
            applicationContext, handlers, index + 1, scope, logInfo
        )
        val handler = handlers[index]
        handler.handle(chain)
    }
}
