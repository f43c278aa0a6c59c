package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Base of the web page helpers: the page types, turning a parameter map into a page address and
 * handing an address to the system browser. Opening a page inside the SDK's own web view is done
 * by the platform helper that extends this class.
 */
public class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    /**
     * Key of the parameter map entry that holds the page address itself.
     */
    public static final String KEY_URL = "url";

    /**
     * The pages the SDK builds addresses for.
     */
    public enum WebType {
        /** 常见问题 */
        FAQ,
        /** 直接充值 */
        RECHARGE,
        /** 选择充值方式 */
        SELECT_RECHARGE,
        /** 用户中心 */
        ACCOUNT,
        /** 推送通知的功能跳转 */
        NOTIFICATION_FUNCTION,
        /** 浮标菜单 */
        FLOATVIEW_MENU,
        /** 完善用户信息 */
        WRITE_USER_INFO
    }

    /**
     * Builds a page address from a parameter map: the "url" entry is the page, every other entry
     * is appended as a query parameter, its value URL-encoded (a null value is sent empty). The
     * parameters follow a "?" unless the page already ends with "?" or "&", or already has a query,
     * in which case they follow an "&". Returns "" for a null map or one without a page.
     * For example {url=https://a.example/p.html#/, gameId=7} gives
     * "https://a.example/p.html#/?gameId=7".
     */
    public static String formatUrl(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        String url = params.get(KEY_URL);
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "formatUrl the url is empty!");
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (KEY_URL.equals(entry.getKey()) || entry.getKey() == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        if (query.length() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append(url.contains("?") ? '&' : '?');
        }
        return sb.append(query).toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Opens the address in the system browser (any app that handles ACTION_VIEW for it). A null or
     * empty address, or no app to handle it, is only logged.
     */
    public static void openBrowser(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openBrowser the context or url is empty! url=" + url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openBrowser no activity can open url=" + url);
        }
    }

    /**
     * Same as {@link #openBrowser(Context, String)}: the page leaves the game for the browser.
     */
    public static void openUrl(Context context, String url) {
        openBrowser(context, url);
    }

    /**
     * Same as {@link #openBrowser(Context, String)}. The SDK's own web view page is opened by the
     * platform helper (GlobalWebViewUtil.openUrl), not here.
     */
    public static void openWebView(Context context, String url) {
        openBrowser(context, url);
    }
}
