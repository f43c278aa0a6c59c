/*
 * Detects whether the device screen has a display cutout and caches the status bar height and a
 * horizontal inset size in static fields. Callers get the shared instance through getInstance,
 * then call initCheckNotchScreen with an activity, then read isNotch and the static getters. On
 * API 28 and above the check is posted to the decor view and reads the platform cutout. On API
 * 26–27 it asks several vendor probes through reflection or system features, and reads the status
 * bar dimension from a platform resource. The vendor probes return false on any failure, and no
 * values are set below API 26.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenManager
{
    public static final int VIVO_FILLET   = 0x00000008;
    public static final int VIVO_NOTCH    = 0x00000020;

    /**
     * Created lazily by getInstance; the context given on the first call is the one the instance
     * keeps.
     */
    private static NotchScreenManager instance;
    private static Context    context;
    /**
     * Written by initCheckNotchScreen. On API 28+ it is written later, inside a posted runnable,
     * so isNotch() reads false until that runnable has run.
     */
    private boolean   isNotch     = false;//是否是刘海屏

    /**
     * Both sizes are -1 until a detection path succeeds in writing them; callers of the getters
     * see -1 before that.
     */
    private static int _statusHeight = -1;
    private static int _statusWidth  = -1;

    private NotchScreenManager(Context context)
    {
        this.context = context;
    }

    public static NotchScreenManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NotchScreenManager(context);
        }
        return instance;
    }

    public boolean isNotch()
    {
        return isNotch;
    }

    /**
     * Does nothing below API 26 or when activity is null.
     */
    public void initCheckNotchScreen(final Activity activity)
    {
        Log.v("NotchScreenManager","检测刘海:-0");
        if (activity != null)
        {
            Log.v("NotchScreenManager","检测刘海:-1");
            if (Build.VERSION.SDK_INT >= 28) // 28为 Android P
            {
                Log.v("NotchScreenManager","检测刘海:-3");
                final View decorView = activity.getWindow().getDecorView();
                if (decorView != null)
                {
                    // Posted so the decor view is attached before getRootWindowInsets is read;
                    // read too early, the insets would be null.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayCutout displayCutout = null;
                            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                            if (rootWindowInsets != null) {
                                displayCutout = rootWindowInsets.getDisplayCutout();
                                if (displayCutout == null) {
                                    isNotch = false;
                                    return;
                                }
                                Log.v("NotchScreenManager","检测刘海:-4");

                                List<Rect> bounds = displayCutout.getBoundingRects();
                                // A cutout object with no bounding rectangles still counts as no
                                // notch.
                                isNotch = bounds != null && bounds.size() != 0;
                                _statusHeight = displayCutout.getSafeInsetTop();
                                // Takes the larger side inset, so safe insets left 0 and right 80
                                // give a horizontal size of 80.
                                _statusWidth = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                            } else {
                                isNotch = false;
                                Log.v("NotchScreenManager","检测刘海:-5");
                            }
                        }
                    });
                }
            }
            else if (Build.VERSION.SDK_INT >= 26)
            {
                Log.v("NotchScreenManager","检测刘海:-2");
                try {
                    String str = "当前设备是：";
                    // Short-circuit OR, so probing stops at the first one that reports true. All
                    // four are tried whatever the device, and the Rom checks below only choose the
                    // label for the log line.
                    isNotch = hasNotchAtHuawei() || hasNotchAtMIUI() || hasNotchAtVivo() || hasNotchAtOPPO();
                    if(Rom.isEmui()) { str+="华为";}else if(Rom.isVivo())
                        str+="Vivo";
                    else if(Rom.isOppo())
                        str+="Oppo";
                    else if(Rom.isMiui())
                        str+="小米";
                    try
                    {
                        // Reads the platform's internal dimen id for the status bar height by
                        // reflection, then resolves it to pixels through the kept context. Both
                        // sizes get the same value. On failure they keep their earlier values.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(obj).toString());
                        _statusWidth = _statusHeight = context.getResources().getDimensionPixelSize(x);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    Log.v("NotchScreenManager",str+" ，是否凹形屏： " + isNotch);

                }
                catch (Exception e)
                {
                    Log.v("NotchScreenManager",e.getStackTrace()+","+e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        Log.v("NotchScreenManager","检测刘海:-5");
    }

    /**
     * Returns null below API 28, or when the decor view has no root insets yet (not attached).
     * Otherwise it returns whatever cutout the insets report, which may itself be null.
     */
    public static DisplayCutout isAndroidP(Activity activity) {
        DisplayCutout displayCutout = null;

        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= 28) {  // 28为 Android P
            final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                displayCutout = rootWindowInsets.getDisplayCutout();
            }
        }
        return displayCutout;

    }

    /**
     * Returns 0 unless Rom.isMiui() is true and the reflective call succeeds. The default 0 is
     * passed to getInt, so an absent key also yields 0.
     */
    public static int getInt(String key,Activity activity)
    {
        int result = 0;
        if (Rom.isMiui())
        {
            try
            {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                params[1] = new Integer(0);
                // The receiver is ignored for a static method, so passing the Class object works.
                result = (Integer) getInt.invoke(SystemProperties, params);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取 华为 是否有刘海屏
     */
    public boolean hasNotchAtHuawei()
    {
        // Only logged. A null context then throws inside the try below and ends in the generic
        // catch, so the method returns false.
        if(context==null)
            Log.v("NotchScreenManager","context == null ");
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Log.v("NotchScreenManager","hasNotchAtHuawei == 0 "+ret);
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Log.v("NotchScreenManager","hasNotchAtHuawei == 1 "+ret);

            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            // Calls a static no-argument vendor method. A missing class or method, or any other
            // failure, leaves ret false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            Log.v("NotchScreenManager","hasNotchAtHuawei == 2 "+ret);

        } catch (ClassNotFoundException e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei ClassNotFoundException"+e.getMessage()+"."+e.getStackTrace());

        } catch (NoSuchMethodException e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei NoSuchMethodException"+e.getMessage()+"."+e.getStackTrace());
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;

    }


    /**
     * 获取 vivo 是否有刘海屏
     */
    public boolean hasNotchAtVivo()
    {
        if(context==null)
            Log.v("NotchScreenManager","context == null ");
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);

            // Passes VIVO_NOTCH as the feature flag to the vendor's static isFeatureSupport.
            ret =(boolean) get.invoke(FtFeature, VIVO_NOTCH);

        } catch (ClassNotFoundException e) {
            Log.v("NotchScreenManager","hasNotchAtVivo ClassNotFoundException"+e.getMessage()+"."+e.getStackTrace());
        } catch (NoSuchMethodException e) {
            Log.v("NotchScreenManager","hasNotchAtVivo NoSuchMethodException"+e.getMessage()+"."+e.getStackTrace());
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtVivo Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }

    /**
     * 获取 OPPO 是否有刘海屏
     */
    public boolean hasNotchAtOPPO()
    {
        if(context==null)
            Log.v("NotchScreenManager","context == null ");
        boolean ret = false;
        try
        {
            // Uses the public PackageManager system-feature check rather than reflection, so it
            // needs no vendor classes.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        catch (Exception e)
        {
            Log.v("NotchScreenManager","hasNotchAtOPPO Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }


    /**
     * 获取 小米 是否有刘海屏
     *
     */
    public boolean hasNotchAtMIUI()
    {
        if(context==null)
            Log.v("NotchScreenManager","context == null ");
        boolean ret = false;
        try
        {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.os.SystemProperties");
            Method get = FtFeature.getMethod("getInt", String.class,int.class);

            // Only the exact value 1 counts as a notch. Any other value, including the default 0
            // returned for an absent property, gives false.
            int isNotch = (int) get.invoke(FtFeature, "ro.miui.notch",0);
            if(isNotch == 1)
                ret= true;

        }
        catch (Exception e)
        {
            Log.v("NotchScreenManager","hasNotchAtMIUI Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }


    /**
     * Returns the cached value from initCheckNotchScreen, or -1 if no path has set it yet.
     */
    public static int getStatusHeight(Context context)
    {
        Log.v("NotchScreenManager","[SCREEN_DEBUG] getStatusHeight():" + _statusHeight);
        return _statusHeight;
    }
    public static int getNotchSize_Horizontal()
    {
        return _statusWidth;
    }
    public static int getNotchSize_Portrait()
    {
        return _statusHeight;
    }
}
