/*
 * Controls the floating helper window of the global SDK. It decides whether the window may appear,
 * asks for the system overlay permission, and shows or hides the window on the UI thread as the
 * activity resumes and stops. A singleton holds the shared state: the function list, which must be
 * non-empty and not turned off by sdk_state "0"; a meta-data switch; a close-until-next-open flag;
 * an init flag; an open-permission-request flag; and whether the display was already reported.
 * init must run before any display, because it creates mSdkWindowManager and loads the cached
 * function list. getFunctionList and download refresh data and then call show.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.IManager;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.IFloatViewPresenter;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.presenter.GlobalFloatViewPresenter;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalFloatViewManager extends IManager {
    public static final String TAG = "FloatViewManager";
    private volatile static GlobalFloatViewManager instance;
    /**
     * Static and shared. destroy sets it to null, and it stays null afterwards, so getFunctionList
     * and the display statistic are then skipped.
     */
    private static IFloatViewPresenter mPresenter = new GlobalFloatViewPresenter();
    private GlobalFloatView mFloatView;
    private FunctionInfo mFunctionInfo;
    /**
     * Starts true and is replaced by the meta-data value in init.
     */
    private AtomicBoolean mIsShowFloatView = new AtomicBoolean(true);
    private AtomicBoolean mCloseUntilNextOpen = new AtomicBoolean(false);
    private AtomicBoolean mIsInit = new AtomicBoolean(false);
    //是否申请权限
    private boolean isApplying = false;
    private SDKWindowManager mSdkWindowManager;
    //是否统计过显示
    private boolean isShowed;

    private GlobalFloatViewManager() {

    }

    public static GlobalFloatViewManager getInstance() {
        if (instance == null) {
            synchronized (GlobalFloatViewManager.class) {
                if (instance == null) {
                    instance = new GlobalFloatViewManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        LogHelper.i(TAG, "init");
        // Bound to the application context so the window manager does not hold on to an activity.
        mSdkWindowManager = new SDKWindowManager(context.getApplicationContext());
        // Defaults to true when the RiverSDK.ShowFloatView meta-data key is absent.
        boolean isShow = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.ShowFloatView", true);
        mIsShowFloatView.set(isShow);
        // May load null, in which case isShow stays false until getFunctionList or setFunctionInfo
        // supplies a list.
        mFunctionInfo = GlobalLoginDao.getInstance().getFloatViewFunInfo(context.getApplicationContext());
        mIsInit.set(true);
    }

    public void show(final Activity activity) {
        LogHelper.i(TAG, "show");
        //获取游戏内登录的角色id
        String role_id = UserInformation.getInstance().getRoleId();
        // Needs a non-empty role id. If init has not run, this call only initializes, and the
        // window appears on a later show or onResume. Passing true lets the permission dialog be
        // offered.
        if (!TextUtils.isEmpty(role_id)) {
            if (!isInit()) {
                //sdk未初始化
                mIsInit.set(true);
                init(activity.getApplicationContext());
            } else {
                //展示浮层
                showFloatView(activity, true);
            }
        }
    }

    /**
     * 展示浮层
     *
     * @param activity
     * @param isLoginSuccess 是否登陆成功后展示
     */
    private void showFloatView(final Activity activity, boolean isLoginSuccess) {
        // The checks run in order: display conditions, then a live activity, then the overlay
        // permission. mSdkWindowManager must already exist, which init guarantees.
        boolean isShow = isShow();
        LogHelper.w(TAG, "showFloatView isShow = " + isShow);
        if (!isShow) {
            return;
        }
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        boolean permission = mSdkWindowManager.hasPermission(activity.getApplicationContext());
        boolean isNeverShow = GlobalLoginDao.getInstance().getGameHelperShowStatus(activity.getApplicationContext());
        //申请权限
        if (!permission && !isNeverShow) {
            if (isLoginSuccess && !isApplying) {
                applyPermission(activity);
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // createFloatView builds the view only the first time. Later calls reuse it
                    // and push the current function list into it.
                    createFloatView(activity);
                    mFloatView.setFunctionInfo(mFunctionInfo);
                    mFloatView.show();
                    mFloatView.setShowing(true);
                    // isShowed makes the display statistic go out once per manager lifetime, since
                    // destroy does not reset it.
                    if (!isShowed && mPresenter != null) {
                        mPresenter.statisticClick(activity, "1", "显示浮层", "show_window");
                        isShowed = true;
                    }
                }
            });

        }
    }

    private void applyPermission(final Activity activity) {
        // Set before the dialog appears, so repeated show calls do not stack dialogs. Confirm and
        // cancel clear it.
        isApplying = true;
        //展示申请浮层弹框
        this.showApplyPermissionDialog(activity);
    }

    private void showApplyPermissionDialog(final Activity activity) {
        GlobalApplyPermissionDialog applyPermissionDialog = new GlobalApplyPermissionDialog(activity, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                RiverDataMonitor.getInstance().trackEvent("custom_floatview",
                        "accept_apply_float_permission", "{}");
                isApplying = false;
                //申请系统浮层权限
                mSdkWindowManager.doApplyPermission(activity);
            }

            @Override
            public void onCancel() {
                RiverDataMonitor.getInstance().trackEvent("custom_floatview",
                        "reject_apply_float_permission", "{}");
                isApplying = false;
            }

            @Override
            public void onNeverShow() {
                // Persisting this choice makes later showFloatView calls skip the dialog.
                GlobalLoginDao.getInstance().setGameHelperShowStatus(activity.getApplicationContext(), true);
            }
        });
        applyPermissionDialog.show();
    }

    private void createFloatView(Activity activity) {
        // The show_floatview event is tracked on every call, even when an existing view is reused.
        RiverDataMonitor.getInstance().trackEvent("custom_floatview",
                "show_floatview", "{}");

        if (CommonUtils.isValidActivity(activity) && mFloatView == null && mFunctionInfo != null) {
            mFloatView = new GlobalFloatView(activity, mFunctionInfo, mSdkWindowManager);
        }
    }

    public void getFunctionList(final Activity activity) {
        if (mPresenter != null) {
            // On success the fetched list replaces mFunctionInfo and show runs. On failure or
            // error the previous list stays and the failure is only logged.
            mPresenter.getFunsList(activity.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int code, FunctionInfo functionInfo) {
                    mFunctionInfo = functionInfo;
                    show(activity);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + errorCode + " msg = " + msg);
                }

                @Override
                public void onError(int code, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }
            });
        }
    }

    private boolean isShow() {
        // Every condition must hold. For example, sdk_state "0" hides the window even with
        // functions listed, while a null sdk_state passes.
        return isShowFloatView() && !isCloseUntilNextOpen() &&
                mFunctionInfo != null && !"0".equals(mFunctionInfo.getSdk_state()) &&
                mFunctionInfo.getFunction_lists() != null && mFunctionInfo.getFunction_lists().size() != 0;
    }

    public void hide(final Activity activity) {
        LogHelper.i(TAG, "hide");
        // Returns without action before any view exists. The view is kept so a later show can
        // reuse it.
        if (mFloatView == null) {
            return;
        }
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFloatView.hide();
                mFloatView.setShowing(false);
            }
        });
    }

    public void download(final Activity activity, final boolean isShow) {
        // Does nothing without a function list. show runs when isShow is true, whether or not the
        // download succeeded; the outcome is only logged.
        if (mFunctionInfo != null) {
            DownloadManager.getInstance().download(activity.getApplicationContext(),
                    mFunctionInfo, new DownloadManager.FinishCallback() {
                        @Override
                        public void onFinished() {
                            LogHelper.e(TAG, "download onFinished!");
                            LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isDownloadSuccess());
                            if (isShow) {
                                show(activity);
                            }
                        }
                    });
        }
    }

    public boolean isInit() {
        // True after init and false again after destroy.
        return mIsInit == null ? false : mIsInit.get();
    }

    /**
     * Same gating as show, but passing false means a resume never opens the permission dialog.
     */
    public void onResume(final Activity activity) {
        LogHelper.i(TAG, "onResume");
        //获取角色id
        String role_id = UserInformation.getInstance().getRoleId();
        if (!TextUtils.isEmpty(role_id)) {
            if (!isInit()) {
                //sdk未初始化
                mIsInit.set(true);
                init(activity.getApplicationContext());
            } else {
                //展示浮层
                showFloatView(activity, false);
            }
        }
    }

    public void onStop(Activity activity) {
        // Only hides; the view and data survive for the next onResume.
        hide(activity);
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // Hides and tears down the view and clears the data. Clearing mIsInit makes the next show
        // or onResume run init again.
        if (mFloatView != null) {
            mFloatView.hide();
            mFloatView.setShowing(false);
            mFloatView.destory();
        }
        mRoleData = null;
        mFloatView = null;
        mFunctionInfo = null;
        mPresenter = null;
        mIsInit.set(false);
    }

    public boolean isShowFloatView() {
        return mIsShowFloatView == null ? false : mIsShowFloatView.get();
    }

    public void setIsShowFloatView(boolean isShowFloatView) {
        if (mIsShowFloatView != null) {
            mIsShowFloatView.set(isShowFloatView);
        }
    }

    public boolean isCloseUntilNextOpen() {
        return mCloseUntilNextOpen == null ? false : mCloseUntilNextOpen.get();
    }

    public void setCloseUntilNextOpen(boolean isClose) {
        // The hide_floatview event is tracked on every call, including calls that pass false.
        RiverDataMonitor.getInstance().trackEvent("custom_floatview",
                "hide_floatview", "{}");
        if (mCloseUntilNextOpen != null) {
            mCloseUntilNextOpen.set(isClose);
        }
    }

    //获取展示的列表
    public FunctionInfo getFunctionInfo() {
        return mFunctionInfo;
    }

    //设置展示列表
    public void setFunctionInfo(FunctionInfo FunctionVOInfo) {
        // A displayed view keeps its old list until the next showFloatView pushes this one into
        // it.
        this.mFunctionInfo = FunctionVOInfo;
    }
}
