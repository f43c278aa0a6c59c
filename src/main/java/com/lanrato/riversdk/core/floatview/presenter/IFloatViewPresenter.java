/*
 * Declares the presenter calls of a floating view: recording click statistics, loading function
 * info through a result callback, handling logo and menu item clicks, and reading the logo
 * red-point state.
 */
package com.lanrato.riversdk.core.floatview.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface IFloatViewPresenter {
    void statisticClick(Activity activity, String category, String action, String label);

    void getFunsList(Context context, ResultCallback<FunctionInfo> resultCallback);

    boolean onLogoClick(Activity activity, FunctionInfo functionInfo);

    boolean onItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo);

    boolean getLogoRedPointState(FunctionInfo functionInfo);
}
