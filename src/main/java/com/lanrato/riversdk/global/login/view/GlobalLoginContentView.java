/*
 * Hosts the login screen shown inside SDKLoginActivity: a half-transparent overlay with a close
 * icon and a frame into which the login and register pages are added. Pages are created once by
 * ViewFactory, found again by tag, and switched with showView, which hides the current page, shows
 * the new one and moves it to the top of a back stack that onBackPressed walks. Activity lifecycle
 * calls and results go only to the page being shown. On creation it also reads failure info from
 * the bundle and may open an error dialog.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.AutoClickDetector;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.Stack;

import org.json.JSONObject;

public class GlobalLoginContentView extends IView {

    public static final String TAG = "GlobalLoginContentView";

    /**
     * Bundle key under which GlobalBaseLoginManager3 passes a failed auto-login response as JSON
     * text; read in showLoginErrorDialogIfNeed.
     */
    public static final String LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO";

    private ConstraintLayout rlContainer;
    private ImageView ivSdkClose;
    private ImageView ivSdkBg;
    private FrameLayout flContentView;

    /**
     * Back stack of shown pages, most recent on top; a view appears at most once because
     * putView2Stack removes it before re-adding.
     */
    private Stack<IView> viewStack = new Stack<IView>();
    /**
     * The page currently visible; null until showView first finds a page, and the target of every
     * forwarded lifecycle call.
     */
    private IView showingView;
    private ViewFactory viewFactory = new ViewFactory();
    private AutoClickDetector autoClickDetector;

    private LoginHelper presenter;


    public GlobalLoginContentView(Activity mActivity) {
        // This constructor creates no presenter and builds no layout, so presenter stays null; the
        // presenter null checks below cover this case.
        super(mActivity);
    }

    public GlobalLoginContentView(Activity mActivity, Bundle mBundle) {
        super(mActivity, mBundle);
        // The presenter is created before initView because building the default login page hands
        // it to that page.
        presenter = new LoginHelper(this);
        initView();
    }


    private void addDefaultView() {
    	showLoginView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
    	
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		setBackgroundColor(Color.parseColor("#80000000"));	//透明度布局半透
        // The layout is inflated into this view itself, so the findViewById calls below search it.
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_content_view_layout_v2"), this);
        rlContainer = findViewById(ResourceUtils.getResourceId(getContext(), "rl_container"));
        ivSdkClose = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_close"));
        ivSdkBg = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_top_bg"));
        flContentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));
        setTag(TAG);
        addDefaultView();
        // The detector watches rlContainer while touches anywhere on the overlay reach it through
        // the listener below; its collected points are reported in onStop.
        autoClickDetector = new AutoClickDetector(mActivity);
        autoClickDetector.setTargetView(rlContainer);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return autoClickDetector.onTouchEvent(event);
            }
        });
        ivSdkClose.setOnClickListener(this);
        // Runs last, after the default login page is showing, so any error dialog opens over it.
        showLoginErrorDialogIfNeed();
    }

    private void showLoginErrorDialogIfNeed(){
        // Only a bundle carrying LOGIN_FAIL_INFO can lead to a dialog, and only when NEED_POPUP is
        // 1, using msg as the text and POPUP_BTN_TEXT and POPUP_BTN_URL for its button; bad JSON
        // is printed and otherwise ignored.
        if (mBundle != null){
            String info = mBundle.getString(LOGIN_FAIL_INFO);
            if (info != null){
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int needPorpup = jsonObject.optInt("NEED_POPUP");
                    String errorTips = jsonObject.optString("msg");
                    if (needPorpup == 1){
                        String loginSettingUrl = jsonObject.optString("POPUP_BTN_URL");
                        String btnText = jsonObject.optString("POPUP_BTN_TEXT");
                        GlobalLoginManager.showLoginErrorDialog(mActivity, errorTips, btnText, loginSettingUrl);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加子view
     * @param view
     */
    public void addChild(IView view) {
        // A null view, such as ViewFactory returns for an unknown tag, is skipped.
        if(view != null){
            flContentView.addView(view);
        }
    }

    /**
     * 添加子view
     * @param view
     * @param layoutParams
     */
    public void addChild(IView view, FrameLayout.LayoutParams layoutParams) {
        if(view != null && layoutParams != null){
            flContentView.addView(view, layoutParams);
        }
    }

    /**
     * 查询指定TAG的View是否存在
     * @param tag
     * @return
     */
    public View findChild(String tag) {
        // Searches only the content frame; a null or empty tag gives null, which callers treat as
        // not yet added.
        if(StringUtils.isNotEmpty(tag)){
            return flContentView.findViewWithTag(tag);
        }
        return null;
    }

    /**
     * 移除子view
     * @param view
     */
    public void removeChild(View view) {
        if(view != null){
            flContentView.removeView(view);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go only to the page in front.
        if(showingView != null){
            showingView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The current page is popped first and the one beneath is shown; e.g. stack [Login,
        // Register] gives [Login] with Login shown, and a second back empties the stack and passes
        // the press to the still-showing Login page, so finishActivity runs only when no page was
        // ever shown.
        popViewFormStack();
        IView view = peekViewFormStack();
        if(view != null){
            // Relies on each page's tag being the same string it is looked up by in showView.
            showView(view.getTag().toString());
        }else if(showingView != null) {
            showingView.onBackPressed();
        }else if(presenter != null){
            presenter.finishActivity(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked first; only the close icon is acted on, cancelling the login
        // through the presenter.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if(presenter != null){
            if (v.equals(ivSdkClose)) {
                presenter.cancelLogin(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if(showingView != null){
            showingView.onCreate(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if(showingView != null){
            showingView.onDestroy(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(showingView != null){
            showingView.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(showingView != null){
            showingView.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(showingView != null){
            showingView.onResume(activity);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onStart(Activity activity) {
        if(showingView != null){
            showingView.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(showingView != null){
            showingView.onStop(activity);
            // Tap points are reported only while a page is showing.
            autoClickDetector.reportTapPoints();
        }
    }

    /**
     * 查看窗口堆栈
     * @return
     */
    public IView peekViewFormStack(){
        if(!viewStack.empty()){
            return viewStack.peek();
        }
        return null;
    }

    /**
     * 出窗口堆栈
     * @return
     */
    public IView popViewFormStack(){
        if(!viewStack.empty()){
            return viewStack.pop();
        }
        return null;
    }

    /**
     * 把视图放入调用堆栈
     * @param view
     */
    public void putView2Stack(IView view){
        // Removing before adding moves an existing view to the top instead of duplicating it; e.g.
        // [Login, Register] plus Login gives [Register, Login].
        if(viewStack.contains(view)){
            viewStack.remove(view);
        }
        viewStack.add(view);
    }


    /**
     * 显示邮箱账号登录窗口
     */
    public void showEmailLoginView() {
        // The email login opens as a separate dialog, not as a page, so it never enters the back
        // stack or becomes showingView.
        new GlobalPlatformLoginDialog(mActivity, presenter).show();
    }

    /**
     * 显示登录窗口
     */
    public void showLoginView() {
        // The login page is built once; later calls find it by tag and only bring it to the front.
        if(findChild("GlobalLoginView") == null){
            this.addChild(viewFactory.createLoginView("GlobalLoginView", mBundle));
        }
        showView("GlobalLoginView");
    }

    /**
     * 显示注册窗口
     */
    public void showRegisterView() {
        if(findChild("GlobalRegisterView") == null){
            // Unlike the login page, the register page is built with this view's bundle.
            this.addChild(viewFactory.createLoginView("GlobalRegisterView", mBundle));
        }
        showView("GlobalRegisterView");
    }

    /**
     * 显示视图
     * @param tag
     */
    public void showView(String tag){
        View v = findChild(tag);
        if(v != null){
            // Showing the page already in front does nothing, so it is not pushed again; an
            // unknown tag is ignored as well.
            if(!v.equals(showingView)){
                if(showingView != null){
                    showingView.setVisibility(View.GONE);
                }
                v.setVisibility(View.VISIBLE);
                showingView = (IView) v;
                putView2Stack((IView) v);
            }

        }
    }


    /**
     * 窗口工厂
     */
    private class ViewFactory{
        /**
         * Returns null for any tag other than the two page tags.
         */
        public IView createLoginView(String tag, Bundle data){
            IView v = null;
            if ("GlobalLoginView".equals(tag)) {
                v = GlobalLoginView.newInstance(getActivity(), presenter);
            } else if ("GlobalRegisterView".equals(tag)) {
                v = GlobalRegisterView.newInstance(getActivity(), data, presenter);
            }
            return v;
        }
    }
    
}
