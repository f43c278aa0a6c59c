/*
 * Filters report URLs against process-wide allow and block lists held in static sets, so anything
 * added through the static add methods affects every instance. intercept returns true, meaning
 * blocked, for an empty URL or for a URL that fails the lists.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDKTrackNetWorkInterceptor implements TrackNetworkInterceptor {
	//上报地址的白名单和黑名单
	private static final Set<String> REPORT_URL_ALLOW_HOST_LIST = new HashSet<>();
	private static final Set<String> REPORT_URL_ALLOW_PATH_LIST = new HashSet<>();
	private static final Set<String> REPORT_URL_BLOCK_PATH_LIST = new HashSet<>();

	public static void addAllowHosts(List<String> list) {
		// Null or empty input is ignored, and duplicate entries collapse in the set.
		if (list == null || list.isEmpty()) {
			return;
		}
		REPORT_URL_ALLOW_HOST_LIST.addAll(list);
	}

	public static void addAllowPaths(List<String> list) {
		LogHelper.d("SDKTrackNetWorkInterceptor", "addAllowPaths paths = " + list);
		if (list == null || list.isEmpty()) {
			return;
		}
		REPORT_URL_ALLOW_PATH_LIST.addAll(list);
	}

	public static void addBlockPaths(List<String> list) {
		LogHelper.d("SDKTrackNetWorkInterceptor", "addBlockPaths paths = " + list);
		if (list == null || list.isEmpty()) {
			return;
		}
		REPORT_URL_BLOCK_PATH_LIST.addAll(list);
	}

	private boolean isUrlInBlockList(String url) {
		if (REPORT_URL_BLOCK_PATH_LIST.isEmpty()) {
			return false;
		}

		for (String endPath : REPORT_URL_BLOCK_PATH_LIST) {
			if (url.endsWith(endPath)) {
				return true;
			}
		}
		return false;
	}

	private boolean isUrlInWhiteList(String url) {
		// With no allow entries at all nothing passes, so every URL is blocked until a host or
		// path is added.
		if (REPORT_URL_ALLOW_HOST_LIST.isEmpty() && REPORT_URL_ALLOW_PATH_LIST.isEmpty()) {
			return false;
		}

		for (String baseUrl : REPORT_URL_ALLOW_HOST_LIST) {
			if (url.startsWith(baseUrl)) {
				return true;
			}
		}

		for (String endPath : REPORT_URL_ALLOW_PATH_LIST) {
			if (url.endsWith(endPath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean intercept(String url) {
		if (StringUtils.isEmpty(url)) {
			LogHelper.w("SDKTrackNetWorkInterceptor", "intercept url is empty");
			return true;
		}

		// The block list wins over the allow list: with allowed host prefix H and blocked path /x,
		// H + "/a/x" is blocked while H + "/a/y" passes.
		boolean passed = isUrlInWhiteList(url) && !isUrlInBlockList(url);
		if (!passed) {
			LogHelper.w("SDKTrackNetWorkInterceptor", "url intercept！url = " + url);
		}
		return !passed;
	}

}
