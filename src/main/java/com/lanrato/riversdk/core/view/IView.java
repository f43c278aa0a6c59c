package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A full screen of an SDK activity (login, purchase). The hosting activity creates it by
 * reflection with (Activity, Bundle), sets it as its content and passes each lifecycle call, the
 * back key and activity results on to it. It is also the click listener and text watcher of its
 * own children; those hooks do nothing unless overridden.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {

    protected Activity mActivity;
    /**
     * The extras the screen was opened with; null when created without them.
     */
    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        this.mActivity = activity;
        this.mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The back key. Does nothing by default: the activity does not finish unless the view
     * finishes it.
     */
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Makes the field a masked password field.
     */
    protected void setEditTextPwdInputType(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
