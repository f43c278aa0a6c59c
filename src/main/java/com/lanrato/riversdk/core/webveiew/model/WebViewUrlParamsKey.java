/*
 * Collects the string keys for parameters passed between native code and the web view, grouped by
 * purpose: SDK identity, URL loading, game-center login, common device and locale fields, game
 * login, payment, customer service and native-to-web values. The constants hold only key names,
 * and each value is the exact text put into a query or Bundle. Several keys look alike but are
 * spelled differently, so a constant must match what the receiving side reads.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * @func 这里记录webview加载所有用到的链接参数key，在整个工程统一一个key
 * 
 * 命名规则：根据输出字段原值命名
 */

public final class WebViewUrlParamsKey {
	
	/**
	 * sdk参数
	 */
	public static final String GAMEID="gameId";
	public static final String GAMECODE="gameCode";
	public static final String GPID="gpid";
	public static final String FBID="fbid";
	public static final String ZONE="zone";
	public static final String INCLUDENAME="includeName";
	public static final String PARAMS="params";
	
	
	
	/**
	 * url加载所需参数
	 */
	public static final String DOMAIN="domain";
	public static final String FORWARD="forward";
	public static final String APPS="apps";
	public static final String TOKEN="token";
	public static final String ORIGIN="origin";
	public static final String WEBVIEW_TOKEN="webViewToken";

	public static final String HIDE_SDK_LOGO="hideSDKLogo";//隐藏sdk logo
	
	/**
	 * 游戏中心登录信息
	 */
	public static final String MTIMESTAMP = "mtimestamp";
	public static final String MTOKEN = "mtoken";
	public static final String UID = "uid";
	public static final String PLAT = "plat";


	
	/**
	 * 公用参数
	 */
	public static final String DEVICEPLATE="devicePlate";
	public static final String DEVICE="device";
	public static final String PLATFORMID="platformId";
	public static final String URL="url";
	public static final String TIMESTAMP="timeStamp";
	public static final String COUNTRY="country";
	public static final String LANGUAGE="language";
	/**
	 * LANG and LANGUAGE are separate keys, "lang" and "language".
	 */
	public static final String LANG="lang";
	public static final String SIGN="sign";
	public static final String USERNAME = "userName";
	public static final String USERID = "userId";

	public static final String IS_LOGIN = "is_login";

	//webview默认支持的字段
	public static final String APPLANGUAGE = "appLanguage";
	public static final String APILEVEL="apiLevel";
	public static final String VERSION = "version";

	public static final String IS_SDK = "is_sdk";

	public static final String IF_BACK = "if_back";//是否显示返回按钮



	/**
	 * 登录游戏专用字段
	 */
	public static final String LOGINTOKEN = "loginToken";
	/**
	 * ROLE_ID ("role_id") and ROLEID ("roleId") below are distinct keys.
	 */
	public static final String ROLE_ID = "role_id";
	/**
	 * GAME_ID ("game_id") is not the same as GAMEID ("gameId"); WebViewRequestUtil sends the
	 * product id under this one.
	 */
	public static final String GAME_ID = "game_id";
	public static final String LOGIN_SIGN = "loginSign";
	public static final String LOGIN_TIMESTAMP = "loginTimestamp";
	public static final String LOGIN_UID = "loginUID";

	public static final String SDKTOKENDATA = "sdkTokenData";
	public static final String SDKTOKEN = "sdkToken";


	public static final String ROLENAME = "roleName";
	/**
	 * SERVERID is "serverId", while SERVER_ID in the payment group is "sid".
	 */
	public static final String SERVERID = "serverId";
	public static final String ROLELEVEL = "roleLevel";
	public static final String PRODUCTID = "productId";
	public static final String REVIEWSTATE = "reviewState";
	public static final String ROLEID = "roleId";


	public static final String ORIGIN_USER_TYPE = "originUserType";
	public static final String LOGINNAME = "loginName";
	public static final String LOGINACCOUNT = "loginAccount";



	/**
	 * 充值游戏专用字段
	 */
	public static final String SERVER_ID = "sid";
	public static final String PACKAGENAME = "packageName";
	public static final String CPPRODUCTID = "cpProductId";
	public static final String REMARK = "remark";
	public static final String CPORDERID = "cpOrderId";
	public static final String PAYAGAIN = "payAgain";


	// 客服专用参数
	public static final String ACTION="action";// 操作

	/**
	 * Native -->WebView 公共参数
	 */
	//All
	public static final String CID = "cid";
	/**
	 * Has the same value as PLAT in the login group, so both constants produce the identical
	 * "plat" key.
	 */
	public static final String PLATFORM = "plat";
	//Server
	public static final String SCID = "scid";


}
