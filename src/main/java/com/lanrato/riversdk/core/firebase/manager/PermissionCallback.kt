/*
 * Splits a runtime permission request's outcome into a granted and a denied method.
 */
package com.lanrato.riversdk.core.firebase.manager

/**
 * 运行时权限申请结果
 */
interface PermissionCallback {
    fun onPermissionGranted()

    fun onPermissionDenied()
}
