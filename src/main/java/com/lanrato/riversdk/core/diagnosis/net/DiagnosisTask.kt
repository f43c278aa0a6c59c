/*
 * The shape of a network diagnosis step: a log tag plus a detect() call.
 */
package com.lanrato.riversdk.core.diagnosis.net

import android.content.Context

/**
 * 作用：诊断任务功能定义
 */
interface DiagnosisTask {

    val taskTag: String

    fun detect(context: Context)
}
