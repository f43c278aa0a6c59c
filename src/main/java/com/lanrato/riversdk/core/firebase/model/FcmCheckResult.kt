package com.lanrato.riversdk.core.firebase.model

/**
 * 单个 FCM 检测项的结果
 */
sealed class FcmCheckResult {
    /**
     * Name and description are already resolved here, so turning a result into a DetectEntity
     * needs no Context.
     */
    abstract val check: FcmCheck
    abstract val name: String
    abstract val description: String

    /**
     * Carries no isGuide, and toDetectEntity always sends false for it.
     */
    data class Success(
        override val check: FcmCheck,
        override val name: String,
        override val description: String
    ) : FcmCheckResult()

    /**
     * @param isGuide true when FcmExt.handleFcmCheckError offers a step that can fix this check
     */
    data class Error(
        override val check: FcmCheck,
        override val name: String,
        override val description: String,
        val isGuide: Boolean
    ) : FcmCheckResult()
}
