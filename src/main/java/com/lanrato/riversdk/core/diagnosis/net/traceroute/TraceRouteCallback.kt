package com.lanrato.riversdk.core.diagnosis.net.traceroute

// 一条traceroute命令的回调接口
interface TraceRouteCallback {
    //traceroute过程
    fun onUpdate(text: String)

    //traceroute完成
    fun onSuccess(traceRouteResult: TraceRouteResult)

    //traceroute异常
    fun onFailed(code: Int, reason: String)
}
