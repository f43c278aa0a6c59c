/*
 * Wraps the application's WindowManager to build overlay layout params, add, update and remove
 * floating views, and check or request the draw-over-other-apps permission. The WindowManager is
 * fetched once in the constructor from the application context and then used by each view method.
 * The window type is chosen by API level, and the permission check runs only from API 25 upward.
 * Callers build params with createLayoutParams, pass them to addView, and later call updateLayout
 * or removeView with the same view.
 */
package com.lanrato.riversdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;
import com.lanrato.riversdk.permission.FloatWindowPermissionUtils;

@Deprecated
public class FloatWindowHelper {

    public static final String TAG = "d";
    private WindowManager windowManager;

    public FloatWindowHelper(Context context) {
        getWindowManager(context.getApplicationContext());
    }

    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            // Using the application context keeps the cached WindowManager from holding on to an
            // Activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height) {
        return createLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    public boolean hasPermission(Context context) {
        boolean permission = true;
        // android  7.1.1开始
        if (Build.VERSION.SDK_INT >= 25) {
            try {
                permission = FloatWindowPermissionUtils.checkPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                permission = false;
                LogHelper.e(TAG, "hasPermission error:" + e);
            }
        }

        return permission;
    }

    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        //设置window type
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            // Type by API level: 26 and up TYPE_APPLICATION_OVERLAY, exactly 25 TYPE_PHONE, 18 to
            // 24 TYPE_TOAST, below 18 TYPE_PHONE. For example API 23 gets TYPE_TOAST and API 30
            // gets TYPE_APPLICATION_OVERLAY.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.alpha = 1.0f;
        layoutParams.gravity = gravity;
        layoutParams.width = width;
        layoutParams.height = height;
        // x and y are offsets from the gravity edge, so with the default LEFT|TOP the window
        // starts at the top-left corner.
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.setTitle(String.valueOf(android.R.attr.type));
        return layoutParams;
    }

    public void updateLayout(View view, WindowManager.LayoutParams params) {
        if (view != null && params != null) {
            try {
                // updateViewLayout throws when the view is not attached; the fallback then adds
                // the view and applies the params again, and exceptions from that retry are not
                // caught.
                windowManager.updateViewLayout(view, params);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "updateLayout error : " + e.getMessage());
                windowManager.addView(view, params);
                windowManager.updateViewLayout(view, params);
            }
        }
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        if (view != null && params != null) {
            try {
                if (windowManager != null) {
                    // Failures such as adding an already attached view are logged and swallowed,
                    // so callers get no signal that the view is not shown.
                    windowManager.addView(view, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "addView error : " + e.getMessage());
            }
        }
    }

    public void showPermissionDialog(final Activity activity, String content, String cancelText, String comfirmText, DialogCallback clickListener) {
        // The dialog is built against the given Activity, so that Activity must still be able to
        // show a dialog.
        new ApplyPermissionDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(comfirmText)
                .setContent(content)
                .setOnBtnClickListener(clickListener)
                .build(activity).show();
    }

    public void requestOverlayPermission(Context context) {
        try {
            // Opens the system settings screen for this package's overlay permission; errors are
            // only printed, and the outcome is not reported back.
            FloatWindowPermissionUtils.openPermissionSettings(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(View view) {
        if (view == null) {
            return;
        }
        if (windowManager != null) {
            // removeViewImmediate detaches the view synchronously before returning, unlike
            // removeView.
            windowManager.removeViewImmediate(view);
        }
    }
}
