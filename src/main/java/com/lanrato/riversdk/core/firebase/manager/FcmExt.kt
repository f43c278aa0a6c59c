/*
 * Runs a set of device checks that push delivery depends on (network, Google Play services,
 * notification permission, notification switch, battery optimization exemption, stored push token)
 * and guides the user to fix the ones that fail. fcmDetection walks every entry of
 * FcmCheck.stringToFcmCheckMap, sends each check through specificCheckFcm to one checker, and
 * turns each FcmCheckResult into a DetectEntity. handleGuide maps an operate type string to a
 * FcmCheck and stores the caller's SDKCallback in callbackMap under check.toType(). It then runs
 * handleFcmCheckError, which opens a settings screen, requests a permission or fetches a new
 * token, and reports 1 or 0 through the stored callback. A result reaches the caller only if its
 * callback was registered before the result is reported.
 */
package com.lanrato.riversdk.core.firebase.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.NetworkUtil
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.SDKEvent
import com.lanrato.riversdk.core.firebase.ResultCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.model.DetectEntity
import com.lanrato.riversdk.core.firebase.model.FcmCheck
import com.lanrato.riversdk.core.firebase.model.FcmCheckResult
import com.lanrato.riversdk.core.firebase.model.toDescription
import com.lanrato.riversdk.core.firebase.model.toDetectEntity
import com.lanrato.riversdk.core.firebase.model.toName
import com.lanrato.riversdk.core.firebase.model.toType
import com.lanrato.riversdk.core.util.NotificationSettingsHelper
import com.lanrato.riversdk.push.LocalStore
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * FCM配置相关
 */
object FcmExt {


    private const val TAG = "FcmExt"

    // 唯一标识不同权限的请求
    const val NOTIFICATION_REQUEST_CODE = 1001

    /**
     * One callback per check type, keyed by check.toType(). Registering again for the same type
     * replaces the earlier callback, and lookups are only by key.
     */
    private val callbackMap = LinkedHashMap<String,SDKCallback>()

    /**
     * Reports Error with isGuide false; handleFcmCheckError has no repair branch for Network, so
     * there is nothing to guide the user to.
     */
    private fun checkNetworkAvailable(
        check: FcmCheck, context: Context
    ): FcmCheckResult {
        return if (!NetworkUtil.isNetworkAvailable(context)) {
            FcmCheckResult.Error(
                check,
                check.toName(context),
                check.toDescription(context),
                false
            )
        } else FcmCheckResult.Success(
            check,
            check.toName(context),
            check.toDescription(context)
        )

    }

    /**
     * Reads the app-wide notification switch through the application context. doNext runs on every
     * call, before the result is built, whatever the outcome; specificCheckFcm passes no doNext.
     */
    private fun checkNotificationOpened(
        check: FcmCheck, context: Context, doNext: (() -> Unit)? = null
    ): FcmCheckResult {

        val isNotificationOpen = NotificationSettingsHelper.isNotificationEnabled(context.applicationContext)
        LogHelper.e(TAG, "isNotificationOpened:$isNotificationOpen")
        doNext?.invoke()
        return if (isNotificationOpen) {
            FcmCheckResult.Success(
                check,
                check.toName(context),
                check.toDescription(context)
            )
        } else {
            FcmCheckResult.Error(
                check,
                check.toName(context),
                check.toDescription(context),
                true
            )
        }
    }

    /**
     * 检测是否授予通知权限。
     */
    private fun checkNotificationPermission(
        check: FcmCheck, context: Context
    ): FcmCheckResult {
        // 在android 13以下不用权限申请
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            FcmCheckResult.Success(
                check,
                check.toName(context),
                check.toDescription(context)
            )
        } else {
            // From Android 13 on, the POST_NOTIFICATIONS runtime permission decides the result.
            // isGuide is true because handleFcmCheckError can request this permission.
            val isNotificationPermissionGranted = ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            LogHelper.e(TAG, "checkNotificationPermission:$isNotificationPermissionGranted")
            if (isNotificationPermissionGranted) {
                FcmCheckResult.Success(
                    check,
                    check.toName(context),
                    check.toDescription(context)
                )
            } else {
                FcmCheckResult.Error(
                    check,
                    check.toName(context),
                    check.toDescription(context),
                    true
                )
            }

        }
    }

    private fun checkPushServiceConnection(
        check: FcmCheck,
        context: Context
    ): FcmCheckResult {
        // Only checks whether a token is already stored locally; no network call is made. A null
        // or empty token gives an Error that handleFcmCheckError can retry.
        val pushToken = LocalStore.getInstance().getFirebaseToken(context)
        return if (pushToken.isNullOrEmpty()) {
            FcmCheckResult.Error(
                check,
                check.toName(context),
                check.toDescription(context),
                true
            )
        } else {
            FcmCheckResult.Success(
                check,
                check.toName(context),
                check.toDescription(context)
            )
        }
    }

    /**
     * Turns the callback-based getInstanceId into a suspend call. On failure it resumes with an
     * empty string rather than throwing, so callers must test for emptiness.
     */
    suspend fun getFirebaseToken(check: FcmCheck,
        context: Context
    ): String = suspendCancellableCoroutine { continuation ->
        FirebaseWrapper.getInstance().getInstanceId(context, object :
            ResultCallback<String> {
            override fun onSuccess(token: String) {
                LogHelper.d(TAG, "Firebase token=$token")
                val messaging = SDKEvent(
                    1,
                    "upload firebaseToken",
                    mapOf("firebaseToken" to token)
                )
                // The new token is posted on the event bus under "firebaseToken" before the
                // coroutine resumes, so listeners see it before the caller does.
                val eventMessage = EventMessage("UPLOAD_FIREBASE_TOKEN", messaging)
                RiverEventBus.post(eventMessage)
                continuation.resume(token)
            }

            override fun onFailed(errorCode: Int, message: String) {
                LogHelper.d(TAG, "getFirebaseToken false")
                continuation.resume("")
            }
        })
    }

    /**
     * 引导用户修复FCM配置。
     * @param check 检测失败的FCM检测项
     * @param activity 当前Activity。
     */
    suspend fun handleFcmCheckError(
        check: FcmCheck,
        activity: Activity
    ) {
        // Network and GmsSupport fall into the empty else, so no action is taken and no callback
        // result is sent for them.
        when (check) {
            FcmCheck.NotificationPermissions -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Below Android 13 this branch does nothing and no result is sent. When the
                    // permission is already granted, onPermissionGranted fires at once with 1.
                    // Otherwise only the system dialog is shown, and neither PermissionCallback
                    // method is called here; the user's answer comes back through the Activity's
                    // onRequestPermissionsResult with NOTIFICATION_REQUEST_CODE.
                    requestPermission(
                        activity,
                        Manifest.permission.POST_NOTIFICATIONS,
                        NOTIFICATION_REQUEST_CODE,
                        object : PermissionCallback {
                            override fun onPermissionGranted() {
                                // 权限已授予处理
                                getCallBack(check.toType())?.onResult(
                                    1, null
                                )
                            }

                            override fun onPermissionDenied() {
                                // 权限被拒绝处理
                                getCallBack(check.toType())?.onResult(
                                    0, null
                                )
                            }
                        })
                }
            }

            // Only opens the settings screen; the callback is not told the outcome.
            FcmCheck.NotificationBarOpen -> {
                NotificationSettingsHelper.openNotificationSettings(activity)
            }

            // Same as above: the settings list is opened and no result goes to the callback.
            FcmCheck.BatteryOptimization -> {
                // 检查省电设置自由度白名单权限
                openBatteryOptimizationList(activity)
            }

            FcmCheck.PushServiceConnection -> {
                // Suspends until the token request finishes. A non-empty token reports 1 and an
                // empty one reports 0, for example a failed getInstanceId reports 0.
                val result = reconnectPushServiceConnection(check, activity)

                val callBack =getCallBack(check.toType())
                if (result) {
                    callBack?.onResult(1,null)
                } else {
                    callBack?.onResult(0,null)
                }
            }

            else -> {

            }
        }
    }

    private fun isGooglePlayServicesAvailable(
        check: FcmCheck,
        context: Context
    ): FcmCheckResult {
        // Only ConnectionResult.SUCCESS counts as usable. Any other status, such as missing,
        // disabled or needing an update, becomes an Error with isGuide false.
        val available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        val allowInvokeGms = available == ConnectionResult.SUCCESS

        LogHelper.e(TAG, "isGmsSupport:$allowInvokeGms")
        return if (allowInvokeGms) {
            FcmCheckResult.Success(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context)
            )

        } else {
            FcmCheckResult.Error(
                check = check,
                name = check.toName(context),
                description = check.toDescription(context),
                isGuide = false
            )
        }
    }

    /**
     * 检测用户是否允许应用在后台运行。
     */
    private fun isIgnoringBatteryOptimization(
        context: Context,
        check: FcmCheck,
        doNext: (() -> Unit)? = null
    ): FcmCheckResult {
        //在22以下不用权限申请
        val powerManager = context.getSystemService(Context.POWER_SERVICE)as PowerManager
        // isIgnoringBatteryOptimizations exists only from API 23 (M). Older devices are treated as
        // exempt, so the check passes there.
        val isIgnoring = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        } else{
            true
        }
        LogHelper.d(TAG, "appNotInBatteryOptimizationList:$isIgnoring")
        // Unlike checkNotificationOpened, doNext runs only when the app is not exempt.
        if (!isIgnoring) {
            doNext?.invoke()
        }
        return if (isIgnoring) {
            FcmCheckResult.Success(
                check,
                check.toName(context),
                check.toDescription(context)
            )
        } else {
            FcmCheckResult.Error(
                check,
                check.toName(context),
                check.toDescription(context),
                true
            )
        }

    }

    /**
     * 打开省电设置自由度白名单权限
     */
    private fun openBatteryOptimizationList(context: Context) {
        // Below M nothing is opened. The intent has no NEW_TASK flag, so it relies on an Activity
        // context, which handleFcmCheckError passes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val intent = Intent()
            intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            context.startActivity(intent)
        }

    }

    /**
     * Returns true only when getFirebaseToken returns a non-empty token. On success the token is
     * also posted on the event bus inside getFirebaseToken.
     */
    private suspend fun reconnectPushServiceConnection(check: FcmCheck,context: Context): Boolean = withContext(Dispatchers.IO) {
        val token = getFirebaseToken(check,context)
        token.isNotEmpty()
    }

    fun registerCallback(check: FcmCheck,sdkCallback: SDKCallback){
        callbackMap[check.toType()] = sdkCallback
    }

    // 请求权限的方法
    private fun requestPermission(
        activity: Activity,
        permission: String,
        requestCode: Int,
        callback: PermissionCallback
    ) {
        // Only the already-granted path calls the callback synchronously; the request path shows
        // the dialog and returns.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // 权限已经被授予
            callback.onPermissionGranted()
        } else {
            // 请求权限
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    /**
     * 针对不同类型FCM检测项执行对应检测逻辑
     * 根据具体检测类型调用相应的检测方法
     * @param check 待检测的FCM检测项
     * @param activity 当前Activity上下文
     * @return FcmCheckResult 检测结果对象
     */
    private fun specificCheckFcm(
        check: FcmCheck,
        activity: Activity
    ): FcmCheckResult {
        // The when has no else, so any new FcmCheck subtype needs a branch here before this
        // compiles.
        return when(check){
            is FcmCheck.Network -> {
                checkNetworkAvailable(check, activity)
            }
            is FcmCheck.GmsSupport -> {
                isGooglePlayServicesAvailable(check, activity)
            }

            is FcmCheck.NotificationPermissions ->{
                checkNotificationPermission(check, activity)
            }
            is FcmCheck.NotificationBarOpen -> {
                checkNotificationOpened(check, activity)
            }
            is FcmCheck.BatteryOptimization -> {
                isIgnoringBatteryOptimization(activity,check)
            }
            is FcmCheck.PushServiceConnection ->{
                checkPushServiceConnection(check,activity)
            }
        }
    }

    /**
     * 执行FCM配置检测
     * @param activity 当前Activity
     * @return List<DetectEntity> 检测结果列表
     */
    fun fcmDetection(activity: Activity): List<DetectEntity> {
        val results = mutableListOf<DetectEntity>()
        // Results follow the map's iteration order, one entry per map entry. Each check runs
        // synchronously on the caller's thread.
        for(value in FcmCheck.stringToFcmCheckMap.entries){
            val checkResult = specificCheckFcm(
                value.value,
                activity
            )
            // A failed check is only logged; iteration continues, so the list always holds one
            // result for every check that ran.
            if (checkResult is FcmCheckResult.Error) {
                LogHelper.e(
                    TAG,
                    "FCM check failed: ${checkResult.description} isGuide: ${checkResult.isGuide}"
                )
            }
            results.add(toDetectEntity(checkResult))
        }
        // 返回所有检测结果
        return results
    }

    /**
     * Returns null when no callback was registered for this type, and callers then skip the
     * report.
     */
    fun getCallBack(operateType:String): SDKCallback?{
        return callbackMap[operateType]
    }

    fun handleGuide(operateType:String, activity: Activity,sdkCallback: SDKCallback){
        // Runs on the main dispatcher, so permission requests and startActivity happen on the main
        // thread, while the token retry moves to IO. An operateType that maps to no FcmCheck
        // registers nothing and never calls sdkCallback.
        MainScope().launch {
            val fcmCheck = FcmCheck.getFcmCheckFromString(operateType)
            if (fcmCheck!=null){
                FcmExt.registerCallback(fcmCheck,sdkCallback)
                handleFcmCheckError(fcmCheck,activity)
            }
        }
    }

}
