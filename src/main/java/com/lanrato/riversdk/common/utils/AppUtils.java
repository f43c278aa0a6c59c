package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the host app and the Google apps beside it: name, package, signing key hash,
 * installer, app language, and the installed Play Store / Play services versions.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * One id per process: created on first use and kept until the process ends.
     */
    private static String sessionId;

    /**
     * The Facebook-style key hash: Base64 (no wrap) of the SHA-1 digest of the first signing
     * certificate, or "" when it cannot be read.
     */
    public static String getKeyHash(Context context) {
        try {
            byte[] cert = getSigningCertificate(context);
            if (cert == null) {
                return "";
            }
            // "SHA" is the JCA name for SHA-1. Its 20-byte digest gives 28 Base64 chars with
            // padding.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(cert);
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "getKeyHash error: " + e);
            return "";
        }
    }

    /**
     * The app label shown in the launcher, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(context.getApplicationInfo().loadLabel(pm));
        } catch (Exception e) {
            LogHelper.e(TAG, "getAppName error: " + e);
            return "";
        }
    }

    /**
     * The language the app's resources currently use, as a language tag such as "ru-RU".
     */
    public static String getAppLanguage(Context context) {
        Locale locale;
        // From Android N the configuration holds a locale list, and its first entry is the primary
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // toLanguageTag joins with "-", so Locale("ru", "RU") gives "ru-RU", not "ru_RU".
        return locale == null ? "" : locale.toLanguageTag();
    }

    /**
     * The package name of the app that installed this one (for example "com.android.vending"),
     * or "" for a sideloaded install or when it cannot be read.
     */
    public static String getInstallSource(Context context) {
        String installer = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getInstallerPackageName is deprecated from Android R, so newer versions ask
            // getInstallSourceInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo info = pm.getInstallSourceInfo(context.getPackageName());
                installer = info.getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
        } catch (Exception e) {
            // Any failure, including an unknown package, falls through to "", the same as a
            // sideloaded install.
            LogHelper.e(TAG, "getInstallSource error: " + e);
        }
        return installer == null ? "" : installer;
    }

    /**
     * Version name of the installed Google Play Store app, or "" when it is not installed.
     */
    public static String getPlayStoreVersion(Context context) {
        return getPackageVersionName(context, PLAY_STORE_PACKAGE);
    }

    /**
     * Version name of the installed Google Play services, or "" when it is not installed.
     */
    public static String getPlayServicesVersion(Context context) {
        return getPackageVersionName(context, PLAY_SERVICES_PACKAGE);
    }

    /**
     * The service id the SDK identifies this app by on its servers: the app's package name.
     */
    public static String getServiceId(Context context) {
        return context.getPackageName();
    }

    /**
     * A random id for this run of the app; every call in the same process returns the same id.
     */
    public static synchronized String getSessionId(Context context) {
        // Synchronized so threads racing on the first call still share one id.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /**
     * True when the activity was started by an intent that carries a data URI, that is a link
     * the deep-link handling should look at.
     */
    public static boolean shouldHandleIntent(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        // A plain launcher start carries no data, so it returns false.
        return intent != null && intent.getData() != null;
    }

    /**
     * Bytes of the app's first signing certificate, or null when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    static byte[] getSigningCertificate(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        // From Android P, signing info replaces the deprecated signatures field.
        // getApkContentsSigners gives the certificates that signed the current APK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo == null ? null
                    : info.signingInfo.getApkContentsSigners();
        } else {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        }
        // No signer gives null, which getKeyHash turns into "".
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        // Only the first signer is used, so an app signed with several keys reports one hash.
        return signatures[0].toByteArray();
    }

    private static String getPackageVersionName(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionName is optional in a manifest, so null becomes "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w(TAG, packageName + " is not installed");
            return "";
        }
    }
}
