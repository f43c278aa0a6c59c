/*
 * Connects the ad platform interface to the AppsFlyer SDK singleton. init must run first: it
 * stores the application context and dev key, and registers a conversion listener that forwards
 * results to the caller's AdAttributionListener. It also sets logging and applies ad consent from
 * the extras. onCreate then sets the customer user id and starts the SDK with the stored key. Both
 * trackEvent overloads log through the stored context and drop the event if init has not run;
 * addPublicData does nothing.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppsFlyerPlatform implements AdPlatform {
  public static final String TYPE = "type";
  public static final String CONVERSION = "conversion";
  public static final String DEEPLINK = "deeplink";
  public static final String MSG = "msg";
  public static final String TAG = "AppsFlyerPlatform";
  public static final String CONSENT_ADS = "consentAds";
  /**
   * Lets conversion data reach the caller at most once per instance; the first delivered success
   * flips it to true and later successes are ignored.
   */
  private AtomicBoolean onceCallback = new AtomicBoolean(false);
  private Context mContext;
  private String mKey;

  /**
   * Maps to AppsFlyer's levels, starting from NONE; ASSERT and SUPRESS have no case and so turn
   * logging off, and WARN maps to WARNING.
   */
  private AFLogger.LogLevel getRealLogLevel(LogLevel logLevel) {
    AFLogger.LogLevel realLevel = AFLogger.LogLevel.NONE;
    switch (logLevel){
      case DEBUG:
        realLevel = AFLogger.LogLevel.DEBUG;
        break;
      case INFO:
        realLevel = AFLogger.LogLevel.INFO;
        break;
      case VERBOSE:
        realLevel = AFLogger.LogLevel.VERBOSE;
        break;
      case WARN:
        realLevel = AFLogger.LogLevel.WARNING;
        break;
      case ERROR:
        realLevel = AFLogger.LogLevel.ERROR;
        break;
    }

    return realLevel;
  }

  @Override
  public String getName() {
    return "AppsFlyer";
  }

  @Override
  public void onCreate(Activity ctx) {
    // The device info JSON string becomes the customer user id, so whatever DeviceInfo serializes
    // is sent as that id.
    DeviceInfo deviceInfo = new DeviceInfo(ctx);
    String deviceInfoString = deviceInfo.toJson().toString();
    LogHelper.i(TAG, deviceInfoString);
    AppsFlyerLib.getInstance().setCustomerUserId(deviceInfoString);
    AppsFlyerLib.getInstance().setCollectAndroidID(true);
    AppsFlyerLib.getInstance().setCollectIMEI(false);
    // Started after the settings above, so the first launch event carries them. Needs init to
    // have run first, or mKey is null.
    AppsFlyerLib.getInstance().start(ctx.getApplication(), mKey);
  }

  @Override
  public void onStart(Activity ctx) {

  }

  @Override
  public void onResume(Activity ctx) {

  }

  @Override
  public void onPause(Activity ctx) {

  }

  @Override
  public void onStop(Activity ctx) {

  }

  @Override
  public void onDestroy(Activity ctx) {

  }

  @Override
  public void addPublicData(String key, String value) {

  }

  @Override
  public String getSDKVersion() {
    return AppsFlyerLib.getInstance().getSdkVersion();
  }

  @Override
  public String getUniqueId(Context ctx) {
    return AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
  }

  @Override
  public void init(Context ctx, AdConfig config) {
    // The application context is stored instead of the caller's, so the reference kept here is not
    // tied to one activity.
    mContext = ctx.getApplicationContext();
    mKey = config.getDevKey();
    final AdAttributionListener listener = config.getConversionListener();
    AppsFlyerConversionListener mConversionListener = new AppsFlyerConversionListener() {

      @Override
      public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // The listener is checked first, so with no listener the flag stays false and is not used
        // up.
        if (null != listener && onceCallback.compareAndSet(false, true)) {
          // 原样复制归因数据，值不一定是字符串
          Map extraConversionData = new HashMap<>();
          if (conversionData != null) {
            for (String key : conversionData.keySet()) {
              extraConversionData.put(key, conversionData.get(key));
            }
          }

          // Added after the copy, so a "type" key in the incoming data is replaced by
          // "conversion".
          extraConversionData.put(TYPE, CONVERSION);

          listener.onConversionDataSuccess(extraConversionData);
        }

      }

      @Override
      public void onConversionDataFail(String error) {
        // Failures and app-open attribution are forwarded on every call; only conversion success
        // is limited to once.
        if (null != listener) {
          listener.onConversionDataFail(error);
        }

      }

      @Override
      public void onAppOpenAttribution(Map<String, String> attributionData) {
        if (null != listener) {
          listener.onAppOpenAttribution(attributionData);
        }
      }

      @Override
      public void onAttributionFailure(String error) {
        if (null != listener) {
          listener.onAttributionFailure(error);
        }
      }
    };

    // Debug logging is switched on whatever level is configured; the level is set separately on
    // the next line.
    AppsFlyerLib.getInstance().setDebugLog(true);
    AppsFlyerLib.getInstance().setLogLevel(getRealLogLevel(config.getLogLevel()));
    AppsFlyerLib.getInstance().init(mKey, mConversionListener, ctx);

    Map<String, String> extraConfig = config.getExtraConfig();
    LogHelper.i(TAG,"extraConfig: " +extraConfig);
    // Consent is set only when the extras carry "consentAds": "1" grants ad consent, any other
    // value, including null, denies it, and in this branch the user is marked as subject to GDPR.
    if(extraConfig != null && extraConfig.containsKey(CONSENT_ADS)){
      boolean consentAdsStatus =  "1".equals(config.getExtraConfig().get(CONSENT_ADS));
      LogHelper.i(TAG,"extraConfig has key[consentAds],consentAdsStatus:"+consentAdsStatus);
      AppsFlyerConsent appsFlyerCD = AppsFlyerConsent.forGDPRUser(true, consentAdsStatus);
      AppsFlyerLib.getInstance().setConsentData(appsFlyerCD);
    }
  }

  @Override
  public void trackEvent(String targetEvent, Map<String, Object> eventData) {
    // Before init, mContext is null, so the event is logged as an error and dropped.
    if (mContext == null) {
      LogHelper.e(TAG, targetEvent + " event tracked before init!");
      return;
    }

    AppsFlyerLib.getInstance().logEvent(mContext, targetEvent, eventData);
  }

  @Override
  public void updateServerUninstallToken(Context ctx, String token) {
    AppsFlyerLib.getInstance().updateServerUninstallToken(ctx, token);
  }

  @Override
  public void trackEvent(String targetEvent, Map<String, Object> eventData, final AdEventCallback callback) {
    if (mContext == null) {
      LogHelper.e(TAG, targetEvent + " evnet tracked before init!");
      return;
    }

    AppsFlyerLib.getInstance().logEvent(mContext, targetEvent, eventData, new AppsFlyerRequestListener() {
      @Override
      public void onSuccess() {
        if(null != callback) {
          // AppsFlyer gives no data on success, so the callback gets an empty map.
          callback.onEventTrackSuccess(new HashMap<String, String>());
        }
      }

      @Override
      public void onError(int i, String s) {
        if(null != callback) {
          // Only the message is passed on, under "msg"; the numeric error code is not included.
          Map<String, String> errData = new HashMap<>();
          errData.put(MSG, s);
          callback.onEventTrackFailure(errData);
        }

      }
    });
  }
}
