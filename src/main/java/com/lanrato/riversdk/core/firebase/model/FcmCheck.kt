package com.lanrato.riversdk.core.firebase.model

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils

/**
 * FCM 推送可用性的检测项。每项的类型字符串（toType）也是网页引导操作传入的 type，
 * 名称与说明从字符串资源 r1_fcm_check_<type>_name / r1_fcm_check_<type>_desc 读取
 */
sealed class FcmCheck {
    /** 网络可用 */
    object Network : FcmCheck()

    /** Google Play 服务可用 */
    object GmsSupport : FcmCheck()

    /** 已授予通知权限（Android 13 起） */
    object NotificationPermissions : FcmCheck()

    /** 通知栏通知已打开 */
    object NotificationBarOpen : FcmCheck()

    /** 应用不在省电优化名单中 */
    object BatteryOptimization : FcmCheck()

    /** 已取得推送 token */
    object PushServiceConnection : FcmCheck()

    companion object {
        /**
         * Every check by its type, in the order fcmDetection runs them. Built lazily, so the
         * nested objects are all initialised before the map refers to them.
         */
        val stringToFcmCheckMap: Map<String, FcmCheck> by lazy {
            // This list's order is the map's iteration order, since associateBy builds an
            // insertion-ordered map.
            listOf(
                Network,
                GmsSupport,
                NotificationPermissions,
                NotificationBarOpen,
                BatteryOptimization,
                PushServiceConnection
            ).associateBy { it.toType() }
        }

        /**
         * The check of that type, or null for an unknown or null type.
         */
        @JvmStatic
        fun getFcmCheckFromString(type: String?): FcmCheck? = stringToFcmCheckMap[type]
    }
}

/**
 * 检测项类型，"notice_perm" 与 WebViewActivity 回传通知权限结果时查找的回调一致
 */
fun FcmCheck.toType(): String = when (this) {
    // Adding a check to the sealed class makes this when fail to compile until the new check gets
    // a type. Types must stay unique: with a duplicate, associateBy keeps only the last check of
    // that type. A type is also part of the resource names; for example, "network" reads
    // r1_fcm_check_network_name, so renaming a type means renaming its resources.
    FcmCheck.Network -> "network"
    FcmCheck.GmsSupport -> "gms_support"
    FcmCheck.NotificationPermissions -> "notice_perm"
    FcmCheck.NotificationBarOpen -> "notice_bar"
    FcmCheck.BatteryOptimization -> "battery_opt"
    FcmCheck.PushServiceConnection -> "push_service"
}

/**
 * Display name from the string resource r1_fcm_check_<type>_name; "" when there is none.
 */
fun FcmCheck.toName(context: Context): String =
    ResourceUtils.getString(context, "r1_fcm_check_" + toType() + "_name")

/**
 * Description from the string resource r1_fcm_check_<type>_desc; "" when there is none.
 */
fun FcmCheck.toDescription(context: Context): String =
    ResourceUtils.getString(context, "r1_fcm_check_" + toType() + "_desc")

/**
 * The entity handed to the web page for one check result.
 */
fun toDetectEntity(result: FcmCheckResult): DetectEntity = when (result) {
    is FcmCheckResult.Success -> DetectEntity(
        type = result.check.toType(),
        name = result.name,
        description = result.description,
        result = DetectEntity.RESULT_PASS,
        isGuide = false
    )

    is FcmCheckResult.Error -> DetectEntity(
        type = result.check.toType(),
        name = result.name,
        description = result.description,
        result = DetectEntity.RESULT_FAIL,
        isGuide = result.isGuide
    )
}
