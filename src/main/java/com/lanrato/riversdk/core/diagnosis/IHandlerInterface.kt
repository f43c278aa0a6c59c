/*
 * Defines a suspending handler chain: each handler gets a Chain with shared context, scope and log
 * buffer, and calls proceed() to go on.
 */
package com.lanrato.riversdk.core.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface IHandlerInterface {

    suspend fun handle(chain: Chain)

    interface Chain {
        val applicationContext: Context
        val logInfo: StringBuilder
        val scope: CoroutineScope
        suspend fun proceed()
    }
}
