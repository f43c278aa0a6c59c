/*
 * Shows a purchase screen whose view class is chosen at run time. At creation, it reads the
 * "PURCHASE_EXPAND" bundle from the launching intent, builds the IView named under
 * "IVIEW_CLASS_PATH" and makes that view the whole content. It then forwards every lifecycle
 * callback, activity result and back press to that view. The iView field is the only state the
 * methods share, and each forwarder checks it for null, so if setup fails the activity finishes
 * and all callbacks become no-ops.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowUtils;
import com.lanrato.riversdk.core.view.IView;

public class GooglePlayV3Activity extends BaseActivity {

    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Stays null when the expand bundle or the class path is missing.
     */
    private IView iView = null;


    //creates the IView named in the intent extras by reflection
    private void init(){
        LogHelper.d(TAG,"init");
        Intent intent = getIntent();
        Bundle expandBundle = intent.getBundleExtra("PURCHASE_EXPAND");
        // Without the expand bundle there is nothing to construct; returning leaves iView null, so
        // onCreate stops before setContentView.
        if(expandBundle==null){
            LogHelper.w(TAG, "params is empty!");
            finish();
            return;
        }

        String ivClsPath=expandBundle.getString("IVIEW_CLASS_PATH");
        if(StringUtils.isNotEmpty(ivClsPath))
        {
            // The named class needs a constructor taking (Activity, Bundle); it gets this activity
            // and the whole expand bundle, so it can read its own parameters from it.
            iView = (IView) ReflectUtils.newInstance(ivClsPath, new Class<?>[]{
                    Activity.class, Bundle.class}, new Object[]{
                    this, expandBundle});
        }
        else{
            LogHelper.w(TAG,"the class path is empty!");
            // No return is needed here, because nothing follows in init and iView stays null for
            // onCreate to check.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG,"onActivityResult requestCode="+requestCode+" resultCode="+resultCode+" data="+data);
        super.onActivityResult(requestCode, resultCode, data);
        if(iView!=null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG,"onBackPressed");
        // super.onBackPressed is not called, so Back does nothing unless the view itself finishes
        // the activity.
        if(iView!=null) {
            iView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG,"onCreate savedInstanceState="+savedInstanceState);
        // Android requires window features to be requested before content is set, so this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        init();
        // init has already called finish(); returning skips the content and window setup for the
        // closing activity.
        if(iView==null) {
            return;
        }
        setContentView(iView);
        WindowUtils.setupWindow(this.getWindow());
        iView.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG,"onDestroy");
        super.onDestroy();
        if(iView!=null) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG,"onPause");
        super.onPause();
        if(iView!=null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG,"onRestart");
        super.onRestart();
        if(iView!=null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG,"onResume");
        super.onResume();
        if(iView!=null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG,"onStart");
        super.onStart();
        if(iView!=null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG,"onStop");
        super.onStop();
        if(iView!=null) {
            iView.onStop(this);
        }
    }
}
