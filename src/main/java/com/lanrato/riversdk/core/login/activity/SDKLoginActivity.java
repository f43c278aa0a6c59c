/*
 * Hosts a login screen whose content is an IView chosen by class name in the launching Intent. The
 * static start helpers pack the class name and flags into extras. onCreate records a "login_view"
 * event, builds the view by reflection, installs it as content, and then hands it each lifecycle
 * callback, activity result and back press. The view instance is the only state shared across
 * these callbacks, and every forward is skipped when the view could not be created.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowUtils;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;

/**
 * 登陆SDKActivity
 */
public class SDKLoginActivity extends BaseActivity {

    public static final String TAG = "SDKLoginActivity";
    //存储当前view的名字
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    // 是否能够关闭的key
    public static final String IS_CLOSE = "IS_CLOSE";
    // 账号封禁信息的key
    public static final String ACCOUNT_BAN_INFO = "ACCOUNT_BAN_INFO";

    private IView iView = null;

    private boolean mIsClose = false;

    /**
     * Reads the launch extras once per creation. The view is built through its (Activity, Bundle)
     * constructor, receiving this activity and the whole extras bundle, so it sees IS_CLOSE,
     * ACCOUNT_BAN_INFO and anything else the caller added.
     */
    private void init(){
        // 统计VIEW显示
        HashMap<String,Object> map = new HashMap<>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_view",map);

        //获取是否可以关闭的标志
        mIsClose = getIntent().getBooleanExtra(IS_CLOSE,false);
        //实例化对应的iview
        String mIViewClassPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        if (StringUtils.isNotEmpty(mIViewClassPath)) {
            iView = (IView) ReflectUtils.newInstance(mIViewClassPath,
                    new Class[]{Activity.class,Bundle.class},
                    new Object[]{this,getIntent().getExtras()});
        } else {
            // With no class path the activity finishes and iView stays null, which every method
            // below tests for.
            LogHelper.w(TAG,"init the class path is empty!");
            finish();
        }
    }

    /**
     * A request code of -1 makes Android start the activity without delivering a result back to
     * the caller.
     */
    public static void startActivity(Activity activity, String className, boolean isClose) {
        startActivityForResult(activity, className, isClose, -1);
    }

    public static void startActivityForResult(Activity activity, String className, boolean isClose, int requestCode) {
        Intent intent = new Intent(activity,SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, className);
        intent.putExtra(IS_CLOSE, isClose);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, String className, Bundle bundle) {
        startActivityForResult(activity, className, bundle, -1);
    }

    public static void startActivityForResult(Activity activity, String className, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity,SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, className);
        // The bundle is merged after the class path, so a bundle holding its own IVIEW_CLASS_PATH
        // key replaces the className argument.
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this,requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        // When IS_CLOSE was true at launch, the back key does nothing. Otherwise the view handles
        // it, and the default finish happens only when no view exists.
        if (mIsClose) {
            return;
        }
        if (iView != null) {
            iView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // init 失败时已调用 finish()
        if (iView == null) {
            return;
        }
        // The view is attached and the window is set up before the view's onCreate hook runs, so
        // the hook works on a view that is already in place.
        setContentView(iView);
        WindowUtils.setupWindow(getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Android still calls onDestroy after init has finished the activity, so this and the
        // other lifecycle forwards guard against a null view.
        if (iView != null) {
            iView.onDestroy(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

}
