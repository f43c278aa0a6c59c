/*
 * Receives a share outcome as a status code plus string key-value details.
 */
package com.lanrato.riversdk.global.share.view

interface ShareDialogListener {
    fun finish(statusCode: Int, params: Map<String, String>)
}
