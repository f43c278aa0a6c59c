/*
 * Data holder for a bind-state result: the platforms already bound, the supported bind types, a
 * login path, user info, a social type, an error code and a popup flag, plus string constants for
 * the login type codes. Five fields are public and can be read or set directly as well as through
 * their accessors, while error_code and sdk_need_popup are reachable only through the constructor
 * and accessors.
 */
package com.lanrato.riversdk.global.model;

import java.util.List;

public class BindInfo {
	
	//登录类型   字符串
	public static final String GOOGLEPLAY = "gp";
	public static final String FACEBOOK = "fb";
	public static final String TWITTER = "tw";
	public static final String GAMECENTER = "gc";
	public static final String LINE = "ln";
	public static final String NAVER = "nv";
	public static final String HUAWEI = "hw";
	public static final String VK = "vk";
	public static final String EMAIL = "em";
	public static final String PHONE = "ph";
	
	//匿名类型:am     迁移类型(迁移码):mg
	public static final String ANYNOMOUS = "am";
	public static final String MIGRATE_CODE = "mg";
	
	/**
     * 已绑定平台信息
     */
    public List<PlatBindInfo> bind_info;

    /**
     * 错误码logcode
     */
    private String error_code;

    /**
     * SDK UI是否需要弹窗
     */
    private String sdk_need_popup;
    
    /**
     * Public like bind_info, and null after either constructor until something sets it.
     */
    public List<String> bind_support;
    
    public String loginPath;
    
    public JsUserInfo userInfo;
    
    public String social_type;

	/**
	 * Leaves every field null.
	 */
	public BindInfo() {
		super();
	}

	/**
	 * Sets four fields, while bind_support, userInfo and social_type stay null until set. The list
	 * is stored as given, not copied, so later changes the caller makes to it show here.
	 */
	public BindInfo(List<PlatBindInfo> bindInfoList, String loginPath, String errorCode, String sdkNeedPopup) {
    	this.bind_info = bindInfoList;
    	this.loginPath = loginPath;
    	this.error_code = errorCode;
        this.sdk_need_popup = sdkNeedPopup;
    }

	public List<PlatBindInfo> getBind_info() {
		return bind_info;
	}

	public void setBind_info(List<PlatBindInfo> bind_info) {
		this.bind_info = bind_info;
	}
	
	public String getLoginPath() {
		return loginPath;
	}

	public void setLoginPath(String loginPath) {
		this.loginPath = loginPath;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getSdk_need_popup() {
		return sdk_need_popup;
	}

	public void setSdk_need_popup(String sdk_need_popup) {
		this.sdk_need_popup = sdk_need_popup;
	}

	public List<String> getBind_support() {
		return bind_support;
	}

	public void setBind_support(List<String> bind_support) {
		this.bind_support = bind_support;
	}

	public JsUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(JsUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getSocial_type() {
		return social_type;
	}

	public void setSocial_type(String social_type) {
		this.social_type = social_type;
	}
    
}
