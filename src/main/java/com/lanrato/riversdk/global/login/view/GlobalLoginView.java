/*
 * Builds the account login screen and routes its actions to a LoginHelper presenter. Construction
 * inflates the layout, refills the account and password fields from GlobalLoginDao, adds
 * third-party login buttons, and loads the saved account list on a TaskExecutor worker; that list
 * later drives the account drop-down popup. Clicks, text changes and adapter callbacks all work on
 * the same fields, and onClick does nothing until a presenter is set, either by the presenter
 * constructor or by setLoginPresenter. Login outcomes arrive at the static LoginCallback, which
 * shows errors or a dialog, and on success shows the welcome screen and passes the result to the
 * registered LOGIN game callback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.business.LoginButtonFactory;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.view.OnAbortFastClickListener;
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.view.CustomNestedScrollView;
import com.lanrato.riversdk.login.LoginManager;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  账号登录界面
 *
 */
public class GlobalLoginView extends IView implements AdapterView.OnItemClickListener, AccountListAdapter.OnAccountListListener {

    public static final String TAG = "GlobalLoginView";

    private LinearLayout llAuthrizedAppList;  //第三方授权登录列表
    private EditText etAccount; //账号输入框
    private ImageView ivAccount; //账号小图标
    private EditText etPassword;// 密码输入框
    private ImageView ivPassword; //密码小图标
    private Button btnLogin; //登录按钮
    private TextView tvRegister; //注册按钮
    private TextView tvForgetPwd; //忘记密码按钮
    private TextView tvMoreThirdLogin; //更多第三方登录
    private ImageView ivMoreAccount; //更多账号
    private PopupWindow accountListView; //账号列表
    private CustomNestedScrollView nsvLogin; //第三方的ScrollView

    /**
     * Saved accounts, filled on a worker thread by initLocalData; the popup adapter, onItemClick
     * and delete all read this same list, so popup positions map straight to its indices.
     */
    private ArrayList<UserInfo> mAccountList;
    /**
     * Null with the (Activity) and (Activity, Bundle) constructors until setLoginPresenter runs;
     * onClick ignores every click while it is null.
     */
    private LoginHelper presenter;

    /**
     * Created once in initView and shared by the account login and every third-party button, so a
     * presenter change must also reach it, which setLoginPresenter does.
     */
    private LoginCallback loginCallback;

    public GlobalLoginView(Activity activity) {
        super(activity);
        initView();
        initLocalData();
    }

    public GlobalLoginView(Activity activity, LoginHelper presenter) {
        super(activity);
        this.presenter = presenter;
        initView();
        initLocalData();
    }

    public GlobalLoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        initView();
        initLocalData();
    }



    private void initView() {
        // The callback captures presenter as it is now; with the (Activity) or (Activity, Bundle)
        // constructors presenter is still null here, and setLoginPresenter later passes the
        // presenter on to this callback.
        loginCallback = new LoginCallback(mActivity, presenter);

        // Inflates into this view itself, passed as the root, so the findViewById calls below
        // search the inflated layout.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout_v2"), this);

        llAuthrizedAppList = (LinearLayout) findViewById(ResourceUtils.getResourceId(getContext(), "ll_authrized_app_list"));
        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));
        ivAccount = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_account_icon"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        ivPassword = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(),"iv_password_icon"));
        setEditTextPwdInputType(etPassword);
        btnLogin = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_login"));
        tvRegister = (TextView)findViewById(ResourceUtils.getResourceId(getContext(), "tv_to_register"));
        tvForgetPwd = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_forget_pwd"));
        ivMoreAccount = (ImageView)findViewById(ResourceUtils.getResourceId(getContext(), "iv_more_account"));

        //横屏时初始化更多第三方登录入口
        if (isLandScreen(mActivity)) {
            // The more-entry and its scroll view are looked up only in landscape; in portrait both
            // stay null, and the later uses sit behind the same landscape check or an equals test
            // that a null field cannot match.
            tvMoreThirdLogin = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_more_third_sign_in"));
            nsvLogin = findViewById(ResourceUtils.getResourceId(getContext(), "nsv_authorized_app_list"));
            tvMoreThirdLogin.setOnClickListener(this);
        }

        // Login clicks go through OnAbortFastClickListener with a 1000 threshold and this view as
        // the target listener; the too-fast override only logs.
        btnLogin.setOnClickListener(new OnAbortFastClickListener(1000,this){
            @Override
            public void onClickTooFast(View v) {
                LogHelper.d(TAG,"btnLogin click too fast!");
            }
        });
        tvRegister.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        ivMoreAccount.setOnClickListener(this);
        // Both fields share this view as TextWatcher, so a change in either one recomputes both
        // icons in afterTextChanged.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        String account = GlobalLoginDao.getInstance().getSavedAccount(getActivity());
        String password = GlobalLoginDao.getInstance().getSavedPassword(getActivity());
        // If either saved value has content, both fields are written, even when the other saved
        // value is empty.
        if (StringUtils.hasContent(account) || StringUtils.hasContent(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
        }
        addAuthorizedLogintBtn();

        setTag(TAG);
    }

    private void addAuthorizedLogintBtn() {

        BaseAuthorizedLoginButton btnView = null;
        String[] types = getResources().getStringArray(ResourceUtils.getArrayId(GlobalLoginView.this.getContext(),"g1_sdk_third_login_type_array"));
        // An empty or missing array returns before the anonymous entry is added, so no buttons are
        // created at all.
        if (types == null || types.length == 0) {
            return;
        }

        List<String> typeArray = new ArrayList<String>();
        for (String type : types) {
            // APPLE_TYPE is dropped from the configured list, and the rest keep their order.
            if (type.equals("APPLE_TYPE")) {
                continue;
            }
            typeArray.add(type);
        }

        // The anonymous type is put at the front only when absent; e.g. [A, APPLE_TYPE, B] becomes
        // [ANYNOMOUS_TYPE, A, B], while an array that already lists it keeps its position.
        if (!typeArray.contains(UserType.ANYNOMOUS_TYPE.name())) {
            typeArray.add(0,UserType.ANYNOMOUS_TYPE.name());
        }

        String packageName = getContext().getPackageName();

        //包名含.huawei时添加华为登录按钮
        if (packageName.toLowerCase().contains(".huawei")) {
            // When the lowercase package name contains the checked substring, this extra type is
            // appended at the end, once.
            if (!typeArray.contains(UserType.HUAWEI_TYPE.name())) {
                typeArray.add(UserType.HUAWEI_TYPE.name());
            }
        }

        for(String type : typeArray) {
            LogHelper.d(TAG,"login type=" + type);
            btnView = LoginButtonFactory.createLoginButton(UserType.toUserType(type),GlobalLoginView.this.getActivity(),presenter,loginCallback);
            // The factory may return null for a type; that type gets no button but still counts in
            // typeArray.size() below.
            if (btnView == null) {
                continue;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            llAuthrizedAppList.addView(btnView,layoutParams);
        }

        //横屏时，登录方式多于三个时显示更多入口，可通过滑动查看更多登录方式
        if (isLandScreen(mActivity)){
            // E.g. the anonymous type plus three configured types gives size 4, so the more entry
            // shows and scrolling is enabled; size 3 hides it and turns scrolling off.
            if (typeArray.size() > 3) {
                tvMoreThirdLogin.setVisibility(VISIBLE);
                nsvLogin.setNeedScroll(true);
            } else {
                tvMoreThirdLogin.setVisibility(GONE);
                nsvLogin.setNeedScroll(false);
            }
        }

    }

    //初始化本地缓存信息
    private void initLocalData() {
        // The DAO read runs on a TaskExecutor worker; updateAccountList then posts the view change
        // back to the main thread, since views can't be touched from the worker.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mAccountList = GlobalLoginDao.getInstance().getAccountList(mActivity.getApplicationContext());
                updateAccountList();
            }
        });
    }

    /**
     * Same as the presenter constructor; initView has already set this tag, so the call here sets
     * the same value again.
     */
    public static GlobalLoginView newInstance(Activity activity,LoginHelper presenter) {
        GlobalLoginView instance = new GlobalLoginView(activity,presenter);
        instance.setTag(TAG);
        return instance;
    }


    private void initPopWindow() {
        // Built lazily on first show, so the width is the account field's parent width as measured
        // at that moment; height is fixed at 300 px and the popup is focusable, and the adapter
        // wraps the current mAccountList reference.
        accountListView = new PopupWindow(etAccount, ((View) etAccount.getParent()).getWidth(), 300, true);
        accountListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Re-runs the account-count check every time the popup closes, including after
                // onItemClick and empty.
                updateAccountList();
            }
        });
        View contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"), null);
        ListView listView = contentView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        listView.setAdapter(new AccountListAdapter(mActivity, mAccountList, this));
        listView.setOnItemClickListener(this);

        accountListView.setContentView(contentView);
        accountListView.setTouchable(true);
        accountListView.setBackgroundDrawable(new BitmapDrawable());
    }


    private void showAccountList() {
        if (null == accountListView) {
            initPopWindow();
        }
        // Anchored under the account field's parent with no offset, matching the width taken in
        // initPopWindow.
        accountListView.showAsDropDown((View) etAccount.getParent(), 0, 0);
    }

    private void updateAccountList() {
        TaskExecutor.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                // Hides the more-account icon for a null list or fewer than two accounts, e.g. one
                // saved account; nothing in this method makes it visible again.
                if (mAccountList == null || mAccountList.size() < 2) {
                    ivMoreAccount.setVisibility(View.GONE);
                }
            }
        });
    }


    private boolean isLandScreen(Context context) {
        return GlobalSDKUtils.isLandscape(context);
    }

    private boolean isTextEmpty(EditText et) {
        // Trims first, so a field holding only spaces counts as empty; a null EditText also counts
        // as empty.
        return null == et || TextUtils.isEmpty(et.getText().toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each icon switches between its dim and highlight drawable according to whether its own
        // field is empty, whichever field changed.
        ivAccount.setBackgroundResource(isTextEmpty(etAccount)
                ? ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_dim_icon")
                : ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_highlight_icon"));
        ivPassword.setBackgroundResource(isTextEmpty(etPassword)
                ? ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_dim_icon")
                : ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_highlight_icon"));
    }

    // ----------------- AccountListAdapter回调接口 ---------------

    @Override
    public void delete(UserInfo userInfo) {
        // The DAO entry is removed by username; if the deleted name is the one in the account
        // field and mAccountList is non-empty, the fields are refilled from the list's first
        // entry.
        GlobalLoginDao.getInstance().deleteAccount(mActivity, userInfo.getUsername());
        if (userInfo.getUsername().equals(etAccount.getText().toString().trim()) && mAccountList.size() > 0) {
            UserInfo topAccount = mAccountList.get(0);
            etAccount.setText(topAccount.getUsername());
            etPassword.setText(topAccount.getPwd());
        }
    }

    @Override
    public void empty() {
        // Clears both fields and the saved account and password, then hides the icon and closes
        // the popup; the popup exists here because only initPopWindow creates the adapter that
        // calls back.
        etAccount.setText("");
        etPassword.setText("");
        ivMoreAccount.setVisibility(View.GONE);
        GlobalLoginDao.getInstance().setSavedAccount(mActivity.getApplicationContext(), "");
        GlobalLoginDao.getInstance().setSavedPassword(mActivity.getApplicationContext(), "");
        accountListView.dismiss();
    }


    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is handed to GlobalLoginManager without filtering by request code.
        GlobalLoginManager.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // The LOGIN callback is unregistered, cast to SDKCallback and invoked with code -1 and the
        // cancel string, before the presenter, if any, finishes the activity.
        SDKCallback callback2Game = (SDKCallback) SDKCallbackInstance.getInstance()
                .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        SDKCallbackUtils.invokeCallback(-1, ResourceUtils.getString(mActivity, "r1_user_cancel"), callback2Game);
        if (presenter != null) {
            presenter.finishActivity(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracking runs for every click, even when presenter is null and nothing else
        // happens.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (presenter != null) {
            if (v.equals(btnLogin)) {
                // Both values are trimmed before login; empty values are passed on as they are,
                // with no check in this view.
                String account = etAccount.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                presenter.loginWithAccount(getActivity(), account, pwd, loginCallback);
            } else if (v.equals(tvRegister)) {
                presenter.showRegisterView();
            } else if (v.equals(tvForgetPwd)) {
                presenter.openFindPwd(getActivity());
            } else if (v.equals(ivMoreAccount)) {
                showAccountList();
            } else if (v.equals(tvMoreThirdLogin)) {
                // Posted, so the scroll to the bottom runs on a later main-loop pass, after any
                // pending layout of the list.
                nsvLogin.post(() -> nsvLogin.fullScroll(View.FOCUS_DOWN));
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed first, which also triggers updateAccountList; position indexes
        // mAccountList directly because the adapter was built on the same list.
        accountListView.dismiss();
        UserInfo selectedInfo = mAccountList.get(position);
        etAccount.setText(selectedInfo.getUsername());
        etPassword.setText(selectedInfo.getPwd());
    }

    public void setLoginPresenter(LoginHelper presenter) {
        // LoginCallback keeps its own presenter copy, so both must be updated; buttons already
        // added in initView keep the presenter they were built with.
        this.presenter = presenter;
        loginCallback.presenter = presenter;
    }

    /**
     * Static, so it holds no reference to the view; each method reads activityRef.get() at call
     * time, and presenter can be replaced later through setLoginPresenter.
     */
    public static class LoginCallback implements RequestCallback<Map<String, String>> {

        //Activity持有的是SoftReference,
        // 所以LoginCallback 的对象在activity销毁时可以进行垃圾回收
        private SoftReference<Activity> activityRef;
        private LoginHelper presenter;

        public LoginCallback(Activity activity, LoginHelper presenter) {
            activityRef = new SoftReference<>(activity);
            this.presenter = presenter;
        }

        @Override
        public void onError(int code, String message) {
            showError(code, message);
        }

        @Override
        public void onFailure(int code, String message) {
            try {
                // The message is first parsed as JSON; NEED_POPUP 1 opens the login error dialog
                // with msg, POPUP_BTN_TEXT and POPUP_BTN_URL, any other value shows msg through
                // showError, and text that isn't JSON is shown raw by the catch.
                JSONObject result = new JSONObject(message);
                int needPopup = result.optInt("NEED_POPUP"); //NEED_POPUP 需要弹出提示信息标记
                String msg = result.optString("msg");
                if (needPopup == 1) {
                    String popupUrl = result.optString("POPUP_BTN_URL");
                    String btnText = result.optString("POPUP_BTN_TEXT");
                    GlobalLoginManager.showLoginErrorDialog(activityRef.get(), msg, btnText, popupUrl);
                } else {
                    showError(code, msg);
                }
            } catch (JSONException e) {
                showError(code, message);
            }
        }

        private void showError(int code, String message) {
            // onError and the non-popup failures both end here; the trailing true flag is passed
            // through to LoginManager as is.
            LoginManager.toastMsgOrShowGuideDialog(activityRef.get(), code, message, true);
        }

        @Override
        public void onSuccess(int code, Map<String, String> message) {
            Activity activity = activityRef.get();
            // NEED_COMPLETE equal to "1" sets result 301; otherwise a pending custom dialog sets
            // 302; if neither holds, the activity result is left unchanged.
            String needComplete = message.get("NEED_COMPLETE");
            if ("1".equals(needComplete)) {
                activity.setResult(301);
            } else if (CustomDialogUtils.hasPendingDialog(activity)) {
                activity.setResult(302);
            }
            // The welcome screen is shown before the game callback; the LOGIN callback is
            // unregistered before it is called and skipped when none is registered.
            presenter.showWelcome(activity);
            SDKCallback2 callback2Game = SDKCallbackInstance.getInstance()
                    .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            if (null != callback2Game) {
                GlobalLoginManager.getInstance().callback2Game(message, callback2Game);
            }
        }
    }

}
