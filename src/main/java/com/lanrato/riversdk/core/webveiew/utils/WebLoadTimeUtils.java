/*
 * Records timestamps of the web view loading phases in one shared instance and logs the gaps
 * between them. The marks are meant to be set in this order: start of init, first URL load, login
 * finish, post-login page start and page finish, because each diff subtracts the mark stored by
 * the step before it. A mark that was never set is still 0, so its diff equals the raw timestamp
 * passed in. The static helpers format epoch values and log elapsed time without using the
 * instance.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLoadTimeUtils {
    private static volatile WebLoadTimeUtils instance;
    private long webStartInitTime;
    private long firstLoadTime;
    private long loginFinishTime;
    private long pageStartLoadTime;
    private long pageFinishTime;
    /**
     * Set to true and not changed in this class, so every phase method logs.
     */
    private boolean isLog = true;
    public static final String TAG = WebLoadTimeUtils.class.getSimpleName();

    private WebLoadTimeUtils() {
    }

    public static WebLoadTimeUtils getInstance() {
        if (instance == null) {
            synchronized (WebLoadTimeUtils.class){
                if (instance == null) {
                    instance = new WebLoadTimeUtils();
                }
            }
        }
        return instance;
    }

    // 开始初始化的时间
    public void setWebStartInitTime(long initOverTime) {
        this.webStartInitTime = initOverTime;
        if (isLog) {
            LogHelper.i(TAG, "setWebStartInitTime---webview开始初始化的时间---" + stampToDate(this.webStartInitTime));
        }
    }

    // 开始加载URL的时间差
    public void getFirstLoadTimeDiff(String url, long beginTime) {
        this.firstLoadTime = beginTime;
        long result = firstLoadTime - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getFirstLoadTimeDiff---加载的url---" + url );
            LogHelper.i(TAG, "getFirstLoadTimeDiff---webview初始化到http请求开始时长---" + result + "ms");
        }
    }

    // SDK登录时间差
    public void getLoginTimeDiff(long finishLogin) {
        this.loginFinishTime = finishLogin;
        long result = finishLogin - firstLoadTime;
        if (isLog) {
            LogHelper.i(TAG, "getLoginTimeDiff---登录跳转需要的时长---" + result + "ms");
        }
    }

    // 开始加载登录后主页面的时间差
    public void getPageStartLoadTimeDiff(String url, long beginLoad) {
        this.pageStartLoadTime = beginLoad;
        long result = beginLoad - loginFinishTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageStartLoadTimeDiff---加载的url---" + url);
            LogHelper.i(TAG, "getPageStartLoadTimeDiff---登录完成至页面开始加载的时长---" + result + "ms");
        }
    }

    // 开始加载页面显示的时间差
    public long getRespondEndTimeDiff(long finishDraw) {
        // Measured from the init mark, not from the page-start mark, so it includes login time.
        long result = finishDraw - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageStartShowTimeDiff---白屏时长---" + result + "ms");
        }
        return result;
    }

    // 页面可交互的时间差
    public long getDomReadyTimeDiff(long domReadyTime) {
        // Also measured from the init mark, so it covers the whole flow up to DOM ready.
        long result = domReadyTime - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageStartShowTimeDiff---可交互时长---" + result + "ms");
        }
        return result;
    }

    // 登录后主页面加载完成的时间差
    public void getPageFinishTimeDiff(long finishLoad) {
        this.pageFinishTime = finishLoad;
        // pageLoadTime covers only the post-login page, while result spans the whole flow from
        // init.
        long pageLoadTime = finishLoad - pageStartLoadTime;
        long result = finishLoad - webStartInitTime;
        if (isLog) {
            LogHelper.i(TAG, "getPageFinishTimeDiff---登录后主页面加载完成需要的时长---" + pageLoadTime + "ms");
            LogHelper.i(TAG, "getPageFinishTimeDiff---整个加载过程总共时长---" + result + "ms---" + stampToDate(finishLoad));
        }
    }

    // 将时间戳转为时间
    public static String stampToDate(long s) {
        // A 10-digit value is taken as seconds and scaled to milliseconds: 1234567890 becomes
        // 1234567890000. Values of any other length are used as milliseconds.
        if (String.valueOf(s).length() == 10){
            s = s * 1000;
        }
        String res;
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe; the
        // output uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date(s);
        res = simpleDateFormat.format(date);
        return res;
    }

    // 输出当前时间
    public static void logTime(String tips) {
        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date(time);
        String res = simpleDateFormat.format(date);
        LogHelper.i(TAG, tips + ":" + res);
    }

    public static void logDiffTime(String tips, long beginTime) {
        long time = System.currentTimeMillis();
        long time2 = time - beginTime;
        // tips is joined directly to the number, so it needs its own separator: "load:" with 250
        // ms elapsed gives "load:250ms".
        LogHelper.i(TAG, tips +  time2 + "ms" );
    }
}
