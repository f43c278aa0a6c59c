/*
 * Manages a floating entry view built without any FunctionInfo. Its visibility depends only on the
 * data-bundle switch, the close-until-next-open flag and a static enabled flag that defaults to
 * false. show, resumeFloatView and saveInfoAndShow all lead to showFloatView, which checks canShow
 * and posts creation and display to the UI thread. Each of these needs a role id in UserInfoStore,
 * and the first such call only initialises, so the view appears on the next call. destroy drops
 * the view and resets initialisation but keeps the static enabled flag.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.floatcallback.FloatFunctionListener;
import com.lanrato.riversdk.floatwindow.BaseManager;
import com.lanrato.riversdk.floatwindow.FloatWindowHelper;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.presenter.GlobalFloatViewPresenter;

public class FloatViewManagerV2 extends BaseManager {
    public static final String TAG = "FloatViewManagerV2";

    private static volatile FloatViewManagerV2 instance;
    private static FloatFunctionListener presenter = new GlobalFloatViewPresenter();
    /**
     * Static, so it outlives destroy; until setFloatViewEnabled(..., true) runs, canShow is false
     * and nothing is displayed.
     */
    private static boolean floatViewEnabled = false;

    /**
     * Built once without menu data and reused for later shows until destroy.
     */
    private GlobalFloatView floatView;

    private boolean showFloatView = true;
    private boolean closeUntilNextOpen = false;

    private boolean initialized = false;
    private boolean permissionDialogShowing = false;
    /**
     * Keeps the show_window statistic to one report per manager; destroy does not clear it.
     */
    private boolean hasReportedShow;

    private FloatViewManagerV2() {
    }

    public static FloatViewManagerV2 getInstance() {
        if (instance == null) {
            synchronized (FloatViewManagerV2.class) {
                if (instance == null) {
                    instance = new FloatViewManagerV2();
                }
            }
        }
        return instance;
    }

    /**
     * Set in init; the dialog's confirm action uses it to request the overlay permission.
     */
    private FloatWindowHelper permissionRequester;

    private void showPermissionDialog(final Activity activity) {
        // Cancel and confirm both clear the showing flag; never-show stores the preference through
        // GlobalLoginDao.
        GlobalApplyPermissionDialog permissionDialog = new GlobalApplyPermissionDialog(activity, new DialogCallback() {
            @Override
            public void onCancel() {
                permissionDialogShowing = false;
            }

            @Override
            public void onConfirm() {
                permissionDialogShowing = false;
                permissionRequester.requestOverlayPermission(activity);
            }

            @Override
            public void onNeverShow() {
                GlobalLoginDao.getInstance().setFloatViewNeverShow(activity.getApplicationContext(), true);
            }
        });

        permissionDialog.show();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void hideFloatView(Activity activity) {
        hide(activity);
    }

    /**
     * Takes no data: it just runs show and logs any exception that escapes it.
     */
    public void saveInfoAndShow(Activity activity) {
        LogHelper.d("GlobalFloatViewManagerV2", "saveInfoAndShow activity=" + activity);
        try {
            show(activity);
        } catch (Exception e) {
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!");
            return;
        }
    }

    /**
     * Without a role id nothing happens; the first call with one only runs init and returns.
     */
    public void resumeFloatView(Activity activity) {
        LogHelper.i(TAG, "onResume");
        String roleId = UserInfoStore.getInstance().getRoleId();
        if (!TextUtils.isEmpty(roleId)) {
            if (!isInitialized()) {
                initialized = true;
                init(activity.getApplicationContext());
                return;
            }
            showFloatView(activity, false);
        }
    }

    public boolean isShowFloatView() {
        return showFloatView;
    }

    /**
     * 只有在支持 并且关闭之前 才会显示
     *
     * @return true为允许显示
     */
    private boolean canShow(Activity activity) {
        // All three must hold. For example, with the data-bundle switch on and not closed, the
        // view still stays hidden while floatViewEnabled is false.
        return isShowFloatView() && !isCloseUntilNextOpen() && isFloatViewEnabled(activity);
    }

    /**
     * 创建浮层
     *
     * @param activity 活动
     */
    private void createFloatView(Activity activity) {
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        // Needs a valid activity; the tracking event fires once per created view.
        if (floatView == null) {
            floatView = new GlobalFloatView(activity);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview");
        }
    }

    private void requestPermission(Activity activity) {
        permissionDialogShowing = true;
        showPermissionDialog(activity);
    }

    @Override
    public void show(Activity activity) {
        LogHelper.i(TAG, "show");
        String roleId = UserInfoStore.getInstance().getRoleId();
        if (!TextUtils.isEmpty(roleId)) {
            // Marks itself initialised before init, as resumeFloatView does; the call that
            // initialises does not display the view.
            if (!isInitialized()) {
                initialized = true;
                init(activity.getApplicationContext());
                return;
            }
            showFloatView(activity, true);
        }
    }

    @Override
    public void init(Context context) {
        LogHelper.i(TAG, "init");
        permissionRequester = new FloatWindowHelper(context.getApplicationContext());
        // Re-read on every init, overriding any earlier setShowFloatView value.
        showFloatView = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.ShowFloatView", true);
        initialized = true;
    }

    public boolean isCloseUntilNextOpen() {
        return closeUntilNextOpen;
    }

    private void showFloatView(final Activity activity, boolean isLoginSuccess) {
        boolean isShow = canShow(activity);
        LogHelper.w(TAG, "showFloatView isShow = " + isShow);
        if (!isShow) {
            return;
        }
        // View creation, display and the one-time statistic run on the activity's UI thread.
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createFloatView(activity);
                    floatView.show();
                    floatView.setShowing(true);
                    if (!hasReportedShow) {
                        presenter.statisticClick(activity,"1","显示浮层","show_window");
                        hasReportedShow = true;
                    }
                }
            });

        }
    }

    public void setShowFloatView(boolean isShowFloatView) {
        this.showFloatView = isShowFloatView;
    }


    @Override
    public void hide(Activity activity) {
        LogHelper.i(TAG, "hide");
        // Does nothing before the view exists or with an invalid activity.
        if (floatView != null && CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });
        }
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // Runs on the calling thread; clearing initialized makes the next show or resume run init
        // again.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destroy();
        }
        this.roleData = null;
        floatView = null;
        initialized = false;
    }

    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        this.closeUntilNextOpen = closeUntilNextOpen;
    }

    /**
     * Writes the static flag, so the choice applies to every later canShow check.
     */
    public void setFloatViewEnabled(Context context, boolean isShowFloatView) {
        this.floatViewEnabled = isShowFloatView;
    }

    public boolean isFloatViewEnabled(Context context) {
        return floatViewEnabled;
    }

}
