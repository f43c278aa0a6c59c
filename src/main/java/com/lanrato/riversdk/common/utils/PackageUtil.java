/*
 * Reads facts about the calling app's own package from the package manager: the signing key hash,
 * launcher activity, label, meta-data, version code and name, and icon resource. Each lookup uses
 * this app's package name, so results never describe another package. Most methods catch
 * NameNotFoundException, print it, and return a fallback such as null, "-1" or 0.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class PackageUtil {
	public static final String TAG = "PackageUtil";

	/**
	 * Hashes the first signing certificate with SHA-1 and Base64-encodes the 20-byte digest,
	 * giving 28 characters followed by the newline that Base64.DEFAULT appends. The loop returns
	 * on its first pass, so later signatures are ignored. Failure or no signature gives null.
	 */
	public static String getKeyHash(Context context) {
		try {
			Context ctx = context.getApplicationContext();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取包名为packageName的launcherName
	 */
	public static final String getLauncherActivity(Context context) {
		Context ctx = context.getApplicationContext();
	    PackageManager pm = ctx.getPackageManager();
	    String packageName = ctx.getPackageName();
	    String className = null;
	    Intent launcherIntent = new Intent(
	            Intent.ACTION_MAIN, null);
	        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

	    // Lists activities with MAIN and LAUNCHER across all packages, then keeps those from this
	    // package. The list is sorted by display name and the loop never breaks, so with several
	    // launcher activities the one whose label sorts last wins. If there are none, the result
	    // is null.
	    List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, 0);
	    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
	    for (ResolveInfo temp : apps) {
	        String temppackage = temp.activityInfo.packageName;
	        if (packageName.equals(temppackage)) {
	            className = temp.activityInfo.name;
	        }
	    }
	    return className;
	}
	



	/**
	 * 获取应用名称
	 */
	public static String getApplicationName(Context context) {
		PackageManager packageManger = null;
		ApplicationInfo applicationInfo = null;

		try {
			Context ctx = context.getApplicationContext();
			packageManger = ctx.getPackageManager();
			applicationInfo = packageManger.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (String) packageManger.getApplicationLabel(applicationInfo);
	}
	
	
	/**
	 * 获取Manifest中配置的meta-data
	 */
	public static Object getApplicationMetaData(Context context, String key){
		Object value = null;
		// A null context or empty key returns null before any lookup, and a key absent from the
		// meta-data also gives null.
		if(context == null || StringVerifyUtil.isEmpty(key)){
			return value;
		}
		
		try {
			Context ctx = context.getApplicationContext();
			ApplicationInfo app = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = app.metaData;
			if (app != null && metaData != null && !metaData.isEmpty()) {
				if (metaData.containsKey(key)) {
					value = metaData.get(key);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getApplicationMetaData error = ", e);
		}
		
		return value;
	}
	

	/**
	 * 获取包名
	 */
	public static String getPackageName(Context context) {
		String rootSourceName;
		rootSourceName = context.getPackageName();
		return rootSourceName;
	}

	/**
	 * 获取版本号
	 */
	public static String getVersionCode(Context context) {
		try {
			Context ctx = context.getApplicationContext();
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// versionCode comes back as decimal text, so 12 becomes "12". A failed lookup gives
			// "-1".
			return String.valueOf(pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return String.valueOf(-1);
		}
	}
	
	/**
	 * 获取版本名
	 */
	public static String getVersionName(Context context) {
		try {
			Context ctx = context.getApplicationContext();
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			// String.valueOf turns a missing versionName into the text "null". A failed lookup
			// gives "-1", the same fallback as getVersionCode.
			return String.valueOf(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return String.valueOf(-1);
		}
	}

	/**
	 * 获取应用Icon的ResID
	 */
	public static int getIconResID(Context context) {
		// 0 is returned when the lookup fails and also when the app declares no icon.
		int iconResId = 0;
		Context ctx = context.getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), 0);
            iconResId = info.icon;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return iconResId;
	}
	
	/**
	 * Get the AppName using package information.
	 */
	public static String getAppName(Context context) {
		String name = null;
		Context ctx = context.getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		try {
			// The ApplicationInfo is taken from the PackageInfo. A failed lookup leaves name null.
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			ApplicationInfo aInfo = info.applicationInfo;
			int labelRes = aInfo.labelRes;
			// A labelRes of 0 means the label is a literal string, so it is then read
			// through the package manager instead of the resources.
			name = labelRes != 0 ? ctx.getResources().getString(labelRes) : String.valueOf(pm.getApplicationLabel(aInfo));
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}

		return name;
	}

}
