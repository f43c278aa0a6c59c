/*
 * Keeps a single floating entry view for the global SDK: it decides whether the view may appear,
 * builds it on the UI thread, and hides or tears it down. FunctionInfo menu data comes from three
 * places: the GlobalLoginDao cache in init, the JSON given to saveInfoAndShow, or the presenter in
 * fetchFunctionList. Every display path ends in showFloatView, which is gated by canShowFloatView.
 * Nothing happens without a role id in UserInfoStore, and the first call that has one only
 * initialises, so the view appears on the next call. destroy clears the view and data and resets
 * initialisation, so the whole cycle can run again.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.download2.FunctionDownloader;
import com.lanrato.riversdk.floatcallback.FloatFunctionListener;
import com.lanrato.riversdk.floatwindow.BaseManager;
import com.lanrato.riversdk.floatwindow.FloatWindowHelper;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.presenter.GlobalFloatViewPresenter;

import org.json.JSONObject;

public class FloatViewManager extends BaseManager {

    public static final String TAG = "FloatViewManager";

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     */
    private static volatile FloatViewManager instance;
    /**
     * One presenter shared by the class, used for the one-time show statistic and for fetching the
     * function list.
     */
    private static FloatFunctionListener presenter = new GlobalFloatViewPresenter();
    /**
     * Created lazily on the first successful show and then reused, even for later activities; only
     * destroy drops it.
     */
    private GlobalFloatView floatView;

    /**
     * Master switch, overwritten in init from the RiverSDK.ShowFloatView data-bundle entry
     * (default true) and by setShowFloatView.
     */
    private boolean showFloatView = true;
    /**
     * While true, canShowFloatView refuses to show until setCloseUntilNextOpen(false) is called;
     * destroy leaves it unchanged.
     */
    private boolean closeUntilNextOpen = false;

    private boolean initialized = false;
    private boolean permissionDialogShowing = false;
    /**
     * Keeps the show_window statistic to one report per manager; destroy does not reset it.
     */
    private boolean hasReportedShow;
    /**
     * Menu data that both gates visibility and feeds the view; replaced by init, saveInfoAndShow,
     * fetchFunctionList or setFunctionInfo.
     */
    private FunctionInfo functionInfo;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built in init from the application context; the dialog's confirm action relies on init
     * having run first.
     */
    private FloatWindowHelper permissionRequester;

    private void showPermissionDialog(final Activity activity) {
        // Cancel and confirm both clear the showing flag; only confirm goes on to ask for the
        // overlay permission.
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
                // Persists the choice through GlobalLoginDao using the application context.
                GlobalLoginDao.getInstance().setFloatViewNeverShow(activity.getApplicationContext(), true);
            }
        });

        permissionDialog.show();
    }

    /**
     * Uses the same gate as show: nothing happens without a role id; the first call with one only
     * runs init, and later calls redisplay the view.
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

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isShowFloatView() {
        return showFloatView;
    }

    /**
     * 只有在支持 并且关闭之前 才会显示
     *
     * @return true为允许显示
     */
    private boolean canShowFloatView() {
        // Example: with the switch on and not closed, an info whose sdk_state is "0" gives false,
        // and so does an info with state "1" but a null or empty function list.
        return isShowFloatView() && !isCloseUntilNextOpen()&& functionInfo != null
                && !"0".equals(functionInfo.getSdk_state())
                && functionInfo.getFunction_lists()!=null
                && functionInfo.getFunction_lists().size()!=0;
    }

    /**
     * 创建浮层
     *
     * @param activity 活动
     */
    private void createFloatView(Activity activity) {
        // An activity that CommonUtils rejects gets no view, so floatView stays as it was.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        // The functionInfo check keeps GlobalFloatView from being built without menu data; the
        // tracking event fires once per created view.
        if (floatView == null && functionInfo!=null) {
            floatView = new GlobalFloatView(activity,functionInfo);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui","floatview");
        }
    }

    /**
     * 隐藏浮层-可被再次展示
     *
     * @param activity 活动
     */
    public void hideFloatView(Activity activity) {
        // Only hides; the view instance and data stay, so a later show or resume brings it back.
        hide(activity);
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
            if (!isInitialized()) {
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
        showFloatView = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.ShowFloatView", true);
        // 获取缓存的info 信息
        functionInfo = GlobalLoginDao.getInstance().getFloatViewFunInfo(context.getApplicationContext());
        initialized = true;
    }

    public FunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    /**
     * 单独获取浮层信息
     */
    @Deprecated
    public void fetchFunctionList(final Activity activity) {
        // Errors and failures are only logged and leave functionInfo unchanged; success stores the
        // new info and runs show, which applies the same role and initialisation gate.
        if (presenter != null) {
            presenter.getFunctionList(activity.getApplicationContext(), new RequestCallback<FunctionInfo>() {

                @Override
                public void onError(int code, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + statusCode + " msg = " + msg);
                }

                @Override
                public void onSuccess(int code, FunctionInfo info) {
                    functionInfo = info;
                    show(activity);
                }
            });
        }
    }

    /**
     * The gate is checked on the calling thread. View creation and display are posted to the
     * activity's UI thread, where functionInfo is read again when the task runs.
     */
    private void showFloatView(final Activity activity, boolean isLoginSuccess) {
        boolean isShow = canShowFloatView();
        LogHelper.w(TAG, "showFloatView isShow = " + isShow);
        if (!isShow) {
            return;
        }
        if (CommonUtils.isValidActivity(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createFloatView(activity);
                    // Pushes the current info on every show, so data saved after the view was
                    // created still reaches it.
                    floatView.setFunctionInfo(functionInfo);
                    floatView.show();
                    floatView.setShowing(true);
                    if (!hasReportedShow){
                        presenter.statisticClick(activity,"1","显示浮层","show_window");
                        hasReportedShow = true;
                    }
                }
            });
        }
    }

    /**
     * 获取功能信息
     *
     * @param activity
     * @param jsonFunctionInfo
     */
    public void saveInfoAndShow(Activity activity, RoleData roleData, JSONObject jsonFunctionInfo) {
        // Only a JSON with result 1 is applied; any other result is logged with its code and msg,
        // and parse exceptions are caught and logged.
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=" + activity + " roleData=" + roleData + " jsonFunctionInfo=" + jsonFunctionInfo);
        if (null == jsonFunctionInfo) {
            return;
        }

        try {
            int result = jsonFunctionInfo.optInt("result");
            String msg = jsonFunctionInfo.optString("msg");
            int code = jsonFunctionInfo.optInt("code");
            if (result == 1) { // 成功
                String dataStr = jsonFunctionInfo.optString("data");
                // The URL and info are cached only when parsing gives a non-null object. roleData
                // and show still run either way, and show then displays nothing if functionInfo is
                // null.
                functionInfo = GsonUtil.getGson().fromJson(dataStr, FunctionInfo.class);
                if (null != functionInfo) {
                    GlobalLoginDao.getInstance().setFloatViewUrl(activity.getApplicationContext(), functionInfo.getSdk_url());
                    // 保存
                    GlobalLoginDao.getInstance().saveFloatViewFunInfo(activity.getApplicationContext(), functionInfo);
                }
                // 保存 roleData
                this.roleData = roleData;
                // Goes through show, so on a manager not yet initialised this call only runs init,
                // which reloads functionInfo from the cache just written.
                show(activity);
            } else {
                LogHelper.d(TAG, "saveInfoAndShow code=" + code + " msg=" + msg);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!");
            return;
        }
    }

    public boolean isCloseUntilNextOpen() {
        return closeUntilNextOpen;
    }

    public void setShowFloatView(boolean isShowFloatView) {
        this.showFloatView = isShowFloatView;
    }


    @Override
    public void hide(Activity activity) {
        LogHelper.i(TAG, "hide");
        // Does nothing before the first view exists or for an invalid activity; the hide itself is
        // posted to the UI thread.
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
    /**
     * 下载资源
     */
    public void downloadResource(final Activity context,final boolean showAfterDownload) {
        // Without functionInfo there is nothing to download and no listener is registered.
        if(functionInfo!=null){
            FunctionDownloader.getInstance().download(context.getApplicationContext(), functionInfo, new FunctionDownloader.FinishListener() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG,"download onFinished!");
                    LogHelper.e(TAG,"download mSuccessFlag="+FunctionDownloader.getInstance().isSuccess());
                    // 显示
                    if(showAfterDownload)
                        show(context);
                }
            });
        }

    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // Tears down on the calling thread, unlike hide, which posts to the UI thread.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destroy();
        }
        // Resetting initialized makes the next show or resume run init again, which reloads the
        // cached function info.
        this.roleData = null;
        floatView = null;
        functionInfo = null;
        initialized = false;
    }
    public void setFunctionInfo(FunctionInfo functionInfo) {
        // Does not refresh a visible view by itself; the next showFloatView pushes the new info to
        // it.
        this.functionInfo = functionInfo;
    }
    public void setCloseUntilNextOpen(boolean closeUntilNextOpen) {
        this.closeUntilNextOpen = closeUntilNextOpen;
    }
}
