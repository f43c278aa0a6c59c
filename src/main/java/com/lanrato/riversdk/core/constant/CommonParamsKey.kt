package com.lanrato.riversdk.core.constant

//打开Webview方式的类型
const val OPEN_WEBVIEW_STYLE = "OPEN_WEBVIEW_STYLE"
//通过Activity打开当前webview
const val OPEN_WEBVIEW_STYLE_FOR_ACTIVITY = 1
//通过Dialog打开当前webview
const val OPEN_WEBVIEW_STYLE_FOR_DIALOG = 2

//当前界面是否需要登录状态
const val NEED_LOGIN_STATUS = "NEED_LOGIN_STATUS"
/*是否隐藏ToolBar*/
const val HIDE_TOOL_BAR = "HIDE_TOOL_BAR"
/*是否隐藏Toolbar上的SDKlogo图标*/
const val HIDE_SDK_ICON = "HIDE_SDK_ICON"
/*是否隐藏Toolbar上的回退按钮*/
const val HIDE_BACK_ICON = "HIDE_BACK_ICON"
/*是否隐藏Toolbar上的关闭按钮*/
const val HIDE_CLOSE_ICON = "HIDE_CLOSE_ICON"
/*是否打开系统内置浏览器*/
const val OPEN_BROWSER = "OPEN_BROWSER"

//竖屏活动放大比例字段
const val ZOOM_SIZE_FOR_PORTRAIT = "ZOOM_SIZE_FOR_PORTRAIT"
//横屏活动放大比例字段
const val ZOOM_SIZE_FOR_LANDSCAPE = "ZOOM_SIZE_FOR_LANDSCAPE"
