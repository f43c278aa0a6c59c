/*
 * Adds, moves and removes floating views in a system-level window and handles the overlay
 * permission they need. The constructor fetches the system WindowManager once from the application
 * context and caches it. getLayoutParams builds parameters for a view, and addView or updateLayout
 * then apply them. hasPermission, showApplyPermissionDialog and doApplyPermission let callers
 * check the permission, explain it in a dialog and send the user to grant it.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permissions.floatwindow.FloatWindowPermissionsUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

public class SDKWindowManager {
    public static final String TAG = SDKWindowManager.class.getSimpleName();
    /**
     * WindowManager对象，用于与系统交互
     */
    private WindowManager windowManager;

    public SDKWindowManager(Context applicationContext) {
        // Called for its side effect of caching the WindowManager; the return value is unused
        // here.
        getWindowManager(applicationContext.getApplicationContext());
    }

    private WindowManager getWindowManager(Context applicationContext) {
        if (windowManager == null) {
            windowManager = (WindowManager) applicationContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    public WindowManager.LayoutParams getLayoutParams(int width, int height) {
        return getLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Builds overlay parameters placed at offset (0, 0) from the gravity defDir, so with the
     * default LEFT|TOP the window starts in the top-left corner.
     */
    public WindowManager.LayoutParams getLayoutParams(int width, int height, int defDir) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window type
        if (Build.VERSION.SDK_INT >= 18) {
            // Window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 and anything
            // below 18 use TYPE_PHONE, and 18 to 24 use TYPE_TOAST; for example, API 24 gets
            // TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= 26) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT == 25) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;//7.1版本
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST; //>=4.3 <7.1
            }

        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        /*
         * 行为：设置Window flag
         * 全屏、不限制布局范围、布局在屏幕内、不可聚焦
         */
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        ;
        wmParams.alpha = 1.0f; // 设置悬浮窗口透明度
        wmParams.gravity = defDir; // 悬浮窗口对齐方式
        // 设置宽高及x、y初始值
        wmParams.width = width;
        wmParams.height = height;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.setTitle(String.valueOf(android.R.attr.type));

        return wmParams;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        try {
            // Null arguments, or a WindowManager that could not be obtained, make this do nothing;
            // failures from the system are logged rather than thrown.
            if (view != null && params != null && windowManager != null) {
                windowManager.addView(view, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }


    public void updateLayout(View view, WindowManager.LayoutParams params) {
        if (view != null && params != null) {
            try {
                // If the update fails, for example because the view was never added, the view is
                // added and the layout is applied again.
                windowManager.updateViewLayout(view, params);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
                windowManager.addView(view, params);
                windowManager.updateViewLayout(view, params);
            }
        }
    }

    /**
     * 检查悬浮窗权限
     * SDK 25及以上需要检查，以下直接返回true
     *
     * @param context
     */
    public boolean hasPermission(Context context) {
        // Below API 25 the permission is taken as granted; from 25 up, any exception during the
        // check counts as not granted.
        if (Build.VERSION.SDK_INT >= 25) { // 7.1 版本
            boolean isAllow = false;
            try {
                isAllow = FloatWindowPermissionsUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
            }
            return isAllow;
        } else {
            return true;
        }
    }

    /**
     * 显示申请权限Dialog
     */
    public void showApplyPermissionDialog(Activity context, String content, String cancelText, String confirmText, OnBtnClickListener listener) {
        ApplyPermissionDialog.Builder builder = new ApplyPermissionDialog.Builder();
        ApplyPermissionDialog applyPermissionDialog =
                builder.setCancelText(cancelText)
                        .setComfirmText(confirmText)
                        .setContent(content)
                        .setOnBtnClickListener(listener).build(context);
        applyPermissionDialog.show();
    }

    /**
     * Asks FloatWindowPermissionsUtils to start the permission request for this app's package;
     * errors are printed and otherwise ignored.
     */
    public void doApplyPermission(Context context) {
        try {
            FloatWindowPermissionsUtils.applyPermission(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(View view) {
        if (view != null && windowManager != null) {
            windowManager.removeView(view);
        }
    }

}
