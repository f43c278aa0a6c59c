/*
 * Screen that lists the float-view menu functions. It reads the FunctionInfo cached by
 * GlobalLoginDao, drops entries of type bind_award, and shows the rest in a RecyclerView whose
 * layout follows screen orientation, with an optional background image. onCreate wraps the
 * registered switch-account callback so this screen closes when a switch completes, and onDestroy
 * restores the earlier callback. Item clicks go to GlobalFloatViewPresenter together with the
 * cached info. getData must run before initView, because the adapter is built around mList and the
 * background comes from mFunctionInfo.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.agegate.ItemClickListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.WindowUtils;
import com.lanrato.riversdk.d1.SdkActions;
import com.lanrato.riversdk.floatcallback.FloatFunctionListener;
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter;
import com.lanrato.riversdk.presenter.GlobalFloatViewPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameHelperActivity extends BaseActivity implements ItemClickListener<MenuFunctionInfo> {

    public static final String TAG = GameHelperActivity.class.getSimpleName();

    /**
     * Handed straight to the adapter; getData fills it in place, so the adapter always sees the
     * same list instance.
     */
    private List<MenuFunctionInfo> mList = new ArrayList<>();

    public static final String EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO";
    /**
     * Function type left out of the menu.
     */
    public static final String BIND_AWARD = "bind_award";

    private ImageView ivBg;
    private ImageView btnClose;
    private RecyclerView rvFuntions;
    private GameHelperAdapter mAdapter;
    private FunctionInfo mFunctionInfo;
    private FloatFunctionListener mPresenter;
    /**
     * The callback registered before this screen wrapped it; onDestroy puts it back.
     */
    private SDKCallback2 mPrevSwitchCallback;
    /**
     * The registry entry after wrapping; onDestroy compares against it to check that nothing
     * replaced it since.
     */
    private SDKCallback2 mSwitchCallback;


    /**
     * Clearing first keeps repeated calls from duplicating entries. With no cached info the list
     * stays empty. Example: a cached list of three functions, one of type bind_award, leaves two
     * rows.
     */
    private void getData() {
        mList.clear();
        // 从本地缓存获取数据（获取功能列表时保存）
        mFunctionInfo = GlobalLoginDao.getInstance().getFloatViewFunInfo(getApplicationContext());
        if (mFunctionInfo == null) {
            return;
        }
        List<MenuFunctionInfo> function_lists = mFunctionInfo.getFunction_lists();
        if (function_lists != null) {
            for (MenuFunctionInfo info : function_lists) {
                // 如果是功能是绑定奖励则不显示
                if (BIND_AWARD.equals(info.getFUNCTION_TYPE())) {
                    continue;
                }
                mList.add(info);
            }
        }
    }

    /**
     * 处理From切换账号场景，点击登录按钮关闭所有界面
     */
    private void handleSwtichLoginAccount() {
        SDKCallback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        // Wraps only when a switch callback is already registered; otherwise mSwitchCallback stays
        // null and onDestroy restores nothing.
        if (callback != null) {
            SDKCallback sdkCallback = new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> extraParams) {
                    LogHelper.d(TAG, "handleSwtichLoginAccount GameHelperActivity finish");
                    // Finishing first closes this screen, then the earlier callback receives the
                    // same code and extra params.
                    finish();
                    callback.onResult(code, extraParams);
                }
            };
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, sdkCallback);
            mPrevSwitchCallback = callback;
            // The registry stores its own wrapper of sdkCallback; onDestroy compares with that.
            mSwitchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        }
    }

    private void initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"));
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"));
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"));
        mPresenter = new GlobalFloatViewPresenter();
        // Portrait gives a single column, landscape a two-column grid.
        if (DisPlayUtil.isScreenPortrait(this)) {
            // 竖屏
            rvFuntions.setLayoutManager(new LinearLayoutManager(this));
        } else {
            // 横屏
            rvFuntions.setLayoutManager(new GridLayoutManager(this, 2));
        }
        mAdapter = new GameHelperAdapter(this, mList);
        rvFuntions.setAdapter(mAdapter);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here this is the click listener, not the activity.
                RiverDataMonitor.getInstance().trackViewClick(this, view);
                GameHelperActivity.this.finish();
            }
        });
        mAdapter.setOnItemClickListener(this);

        // The background loads only when cached info exists and has a non-empty URL.
        if (mFunctionInfo != null) {
            String sdk_bg_url = mFunctionInfo.getSdk_bg_url();
            if (!TextUtils.isEmpty(sdk_bg_url)) {
                Glide.with(getApplicationContext()).load(sdk_bg_url).into(ivBg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"));
        WindowUtils.applyWindowStyle(getWindow());
        // Reports the open_window action each time the screen is created.
        SdkActions.runFunction(this, "1", "打开浮层", "open_window");
        handleSwtichLoginAccount();
        getData();
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Restores the earlier callback only if the registry still holds this screen's wrapper, so
        // a callback registered later elsewhere is not overwritten.
        if (mSwitchCallback != null
                && SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) == mSwitchCallback) {
            SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mPrevSwitchCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows on each return to the screen; the list itself is not reloaded here.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, MenuFunctionInfo menuFunctionInfo, int position) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + StringUtils.toJson(menuFunctionInfo));
        // Passes the whole cached info along with the clicked entry to the presenter, which
        // carries out the action.
        mPresenter.onMenuItemClick(this, mFunctionInfo, menuFunctionInfo);
    }
}
