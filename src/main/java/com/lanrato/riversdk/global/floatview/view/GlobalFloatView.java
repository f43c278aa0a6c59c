/*
 * Shows a draggable floating logo over an activity by adding a full-screen FrameLayout layer to
 * the window's decor view and placing this view in it by start and top margins. Touches drag the
 * logo within the screen. On release the logo snaps to the left or right edge and its margins are
 * saved to preferences. Five seconds later a shared handler runs a runnable that switches the logo
 * to an edge-clinging image, and a tap either expands it again or is passed to the presenter.
 * Dropping the logo in a centred top area marked by a hidden bar hides the whole view. In
 * landscape on API 28+, a display cutout and an orientation listener push the logo to the side
 * away from the cutout.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeListener;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.floatcallback.FloatFunctionListener;
import com.lanrato.riversdk.global.floatview.FloatViewManagerV2;
import com.lanrato.riversdk.presenter.GlobalFloatViewPresenter;

import java.util.List;

/**
 * The only child added to this layout is the logo. The class is registered as a ViewSizeListener
 * so that resizes of the activity content view, such as from the soft keyboard, re-snap the logo.
 */
public class GlobalFloatView extends FrameLayout implements ViewSizeListener {
    public static final String TAG = "GlobalFloatView";
    /**
     * Static and mutable: every constructor overwrites it with 110dp converted to pixels, so all
     * instances share the value set by the last one built.
     */
    public static float RADIUS = 100;
    private static final int MOVE_DISTANCE = 20;
    /**
     * A tap/drag threshold in raw pixels: the finger must move more than 10 on either axis for the
     * release to count as a drag rather than a click.
     */
    private static final int UP_DISTANCE = 10;
    /**
     * Delay in milliseconds before clingBoundaryRunnable switches the logo to its edge-clinging
     * state.
     */
    private static final int TIME = 5000;
    private static final int LONG_TIME = 10000;
    private FloatLogo mFloatLogo;
    /**
     * Finger position and layout margins captured on ACTION_DOWN; each move places the logo at
     * these initial margins plus the finger's offset from this start point.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;
    int initStartMargin;
    int initTopMargin;
    private float mNowX;
    private float mNowY;
    private FrameLayout.LayoutParams mFloatViewParams;
    private FrameLayout mRootView;
    private Activity mActivity;
    /**
     * onViewSizeChanged also overwrites this with the resized width, while the stored height is
     * left as it was.
     */
    private int mScreenWidth;//不一定是实际的宽高，因为要ui设定的适配方向下的宽高和获取的宽高区别
    private int mScreenHeigh;
    /**
     * The last moveLogo range. A drag resets both to -1, and show() replays the animation in
     * reverse when both are set.
     */
    private int mMoveStartY = -1;
    private int mMoveEndY = -1;
    private boolean mIsMove = false;
    private ViewSizeWatcher mWatcher;//屏幕键盘回弹监听
    private ViewGroup mActivityContentView;//窗口根内容视图
    private boolean mIsCling = false;//悬浮窗是否贴边
    private boolean mIsShowing = false;//悬浮窗图标是否展示
    private int mPosition = 1;//悬浮图标在屏幕左边还是右边，默认走左边，左边=1，右边=2
    private GlobalHiddenBar mHiddenBar;
    private FloatFunctionListener mPresenter;
    private FunctionInfo mFunctionInfo;
    /**
     * Created once for the class with the no-argument constructor, so it is bound to the Looper of
     * the thread that first loads the class. All instances post to this one handler.
     */
    private static Handler handler = new Handler();

    /**
     * Set only by isNeedAdaptScreenCutouts when a cutout is found in landscape. Both
     * needAdjustToLeft and needAdjustToRight return false until it is true.
     */
    private boolean needAdaptNorchScreen;
    private OrientationEventListener orientationEventListener;

    //设置悬浮图标位置
    private void setFloatViewPosition(int position) {
        // Only 1 (left) and 2 (right) are accepted; any other value leaves the layout untouched.
        if (position != 1 && position != 2) {
            return;
        }
        int mlogoSize = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());

        //纵向默认居中
        int startY = (mScreenHeigh - mlogoSize) / 2;
        int lastX = PreferenceUtils.getInt(mActivity,
                "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0);
        int lastY = PreferenceUtils.getInt(mActivity,
                "RIVERSDK_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", startY);

        mFloatViewParams.setMarginStart(lastX);
        mFloatViewParams.topMargin = lastY;
        if (position == 1) {
            //悬浮图标在屏幕左边
            mFloatViewParams.setMarginStart(lastX);
        } else if (position == 2) {
            //悬浮图标在屏幕右边
            mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
        }
        // mPosition still holds the old side here. When a clinging logo changes side, its
        // half-hidden image is swapped: state 2 for the left in LTR, otherwise 3.
        if (mIsCling && mPosition != position) {
            if (position == 1 && DisPlayUtil.isLTR(mActivity)) {
                //如果原先悬浮图标在右边，位置改为左边，还要变一下图标
                mFloatLogo.setState(2);
            } else {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(position);
        }
        mPosition = position;
        setLayoutParams(mFloatViewParams);
    }

    //用于该机型存在刘海、全面屏特别处理
    private void isNeedAdaptScreenCutouts() {
        // DisplayCutout exists only from API 28, and the adaptation is applied only when the
        // screen is not portrait.
        if (Build.VERSION.SDK_INT >= 28 && !DisPlayUtil.isScreenPortrait(mActivity)) {
            //判断全面屏或刘海屏
            WindowInsets rootWindowInsets = mRootView.getRootWindowInsets();
            if (rootWindowInsets == null) {
                return;
            }
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return;
            }
            // A cutout inset on the left puts the logo on the right (2); any other cutout puts it
            // on the left (1).
            if (displayCutout.getSafeInsetLeft() > 0) {
                mPosition = 2;
            } else {
                mPosition = 1;
            }
            needAdaptNorchScreen = true;
            // Maps each sensor reading to a side: readings in the open range 0 to 180 give 1, and
            // all others give 2. For example, 90 gives left and 270 gives right. The logo is moved
            // only when the side differs from the previous reading.
            orientationEventListener = new OrientationEventListener(
                    mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                int lastPosition = mPosition;
                int currentPosition = mPosition;

                public void onOrientationChanged(int rotation) {
                    if ((rotation == ORIENTATION_UNKNOWN)) {
                        return;
                    }
                    if (rotation > 0 && rotation < 180) {
                        currentPosition = 1;
                    } else {
                        currentPosition = 2;
                    }

                    if (lastPosition != currentPosition) {
                        setFloatViewPosition(currentPosition);
                    }
                    this.lastPosition = this.currentPosition;
                }
            };
            // The listener is enabled only when the device can report orientation.
            if (orientationEventListener.canDetectOrientation()) {
                LogHelper.d(TAG, "Can detect orientation");
                orientationEventListener.enable();
            } else {
                LogHelper.d(TAG, "Cannot detect orientation");
                orientationEventListener.disable();
            }
        }
    }

    public GlobalFloatView(Activity context) {
        this(context, null);
    }

    /**
     * getScreenSize must run before addAllViews, because the initial placement and the clamping
     * read mScreenWidth and mScreenHeigh. initView keeps the view GONE until show() is called.
     */
    public GlobalFloatView(Activity context, FunctionInfo functionInfo) {
        super(context);
        LogHelper.e(TAG, "FloatView functionInfo" + "=" + StringUtils.objectToString(functionInfo));
        mActivity = context;
        mFunctionInfo = functionInfo;
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources()
                .getDisplayMetrics());
        mPresenter = new GlobalFloatViewPresenter();
        initView();
        getScreenSize();
        addAllViews();
    }

    //刘海在右侧时需吸附到左边
    private boolean needAdjustToLeft() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout displayCutout = getRootWindowInsets().getDisplayCutout();
                if (needAdaptNorchScreen && displayCutout.getSafeInsetRight() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mirror of needAdjustToLeft: true only when adaptation is on and the cutout has a left inset.
     * In that case the logo is forced to the right edge.
     */
    private boolean needAdjustToRight() {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout displayCutout = getRootWindowInsets().getDisplayCutout();
                if (needAdaptNorchScreen && displayCutout.getSafeInsetLeft() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setShowing(boolean mIsShowing) {
        this.mIsShowing = mIsShowing;
    }

    private void initView() {
        setVisibility(View.GONE);
    }

    /**
     * Reads the content view size and swaps width and height when they disagree with the
     * orientation. For example, landscape reporting 1080x1920 is stored as width 1920, height
     * 1080. If the lookup throws, the real screen size from DisPlayUtil is used instead.
     */
    private void getScreenSize() {
        try {
            mActivityContentView = (ViewGroup) mActivity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            int width = mActivityContentView.getWidth();
            int height = mActivityContentView.getHeight();
            boolean isScreenPortrait = DisPlayUtil.isScreenPortrait(mActivity);
            //如果现方向为横屏 且 拿到的宽 小于 拿到的高，置换一下宽高（非标准屏情况,高描说的宽）
            if (!isScreenPortrait && width < height) {
                mScreenWidth = height;
                mScreenHeigh = width;
                // 如果现方向为竖屏 且 拿到的宽 大于 拿到的高，置换一下宽高 （非标准屏，宽高说反了）
            } else if (isScreenPortrait && width > height) {
                mScreenWidth = height;
                mScreenHeigh = width;
            } else {
                mScreenWidth = width;
                mScreenHeigh = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] screenSize = DisPlayUtil.getRealScreenSize(mActivity);
            mScreenWidth = screenSize[0];
            mScreenHeigh = screenSize[1];
        }
    }

    /**
     * The bar spans the root layer's width, stays GONE until a drag starts, and is added before
     * this view so that the logo draws above it.
     */
    private void initHiddenBar() {
        mHiddenBar = new GlobalHiddenBar(mActivity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(mHiddenBar, params);
        mHiddenBar.setVisibility(GONE);
    }

    @Override
    public void onViewSizeChanged(View view, int nw, int nh) {
        mScreenWidth = nw;
        if (!mIsShowing) {
            return;
        }
        suspendMoveEnd();
    }

    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(VISIBLE);
            setHiddenBarTopMarginIfNeed();
            // Uses the same area test as isHideLogo, so the highlighted background tells the user
            // that releasing here hides the logo. For example, with width 1080 and area width 200,
            // the start margin must be between 440 and 640.
            if ((mFloatViewParams.getMarginStart()
                    >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2) && (mFloatViewParams
                    .getMarginStart() <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                    && (mFloatViewParams.topMargin >= 0)
                    && (mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight())) {
                mHiddenBar.showBackground();
            } else {
                mHiddenBar.hideBackground();
            }
        }
    }

    private void setHiddenBarTopMarginIfNeed() {
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) mHiddenBar.getLayoutParams();
        // Applies only in portrait on API 28+, where the bar at the top can overlap a cutout.
        if (Build.VERSION.SDK_INT < 28 || !DisPlayUtil.isScreenPortrait(mActivity)) {
            return;
        }
        WindowInsets rootWindowInsets = mRootView.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return;
        }
        DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return;
        }
        List<Rect> boundingRects = displayCutout.getBoundingRects();
        if (boundingRects == null || boundingRects.size() == 0) {
            return;
        }
        View hideView = mHiddenBar.getHideView();
        int[] xy = new int[2];
        hideView.getLocationOnScreen(xy);
        // A location of 0 on either axis skips the adjustment.
        if (xy[0] == 0 || xy[1] == 0) {
            return;
        }
        // When the bar's hide view sits inside the first cutout rectangle, the bar is pushed down
        // by the cutout's top safe inset.
        if (boundingRects.get(0).contains(xy[0], xy[1])) {
            topParams.topMargin = displayCutout.getSafeInsetTop();
            return;
        }
    }

    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(GONE);
        }
    }

    private void addAllViews() {
        final FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        // 在decorView和悬浮窗的父view中间加一层，使有上下导航栏的手机上，
        // 导航栏隐藏或显示之后，不对悬浮窗造成影响
        mRootView = getFloatViewContentView(decorView);
        // A new layer is attached to the decor view first, so that its insets are available.
        if (mRootView.getParent() == null) {
            decorView.addView(mRootView);
        }
        // This must run after mRootView is set and attached because it reads mRootView's insets.
        isNeedAdaptScreenCutouts();
        // The order matters: the bar is added to the root layer before this view, so the
        // FrameLayout draws the logo on top of the bar.
        initHiddenBar();
        mFloatViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(this, mFloatViewParams);
        initLogo();
        //设置默认位置
        if (PreferenceUtils.getInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE",
                "LAST_X_POSITION", 0) <= mScreenWidth / 2
                && !needAdjustToRight()) {
            setFloatViewPosition(1);
        } else {
            setFloatViewPosition(2);
        }
    }

    private void initLogo() {
        mFloatLogo = new FloatLogo.Builder()
                .setLogoResName("g1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("g1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("g1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("g1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl("")
                .build(mActivity);
        this.addView(mFloatLogo);
    }

    //获取悬浮图标位置，左侧还是右侧
    private void getLogoPosition() {
        //只按两侧计算（没有上下侧）
        if ((mScreenWidth / 2) > mFloatViewParams.getMarginStart()) {
            mPosition = 1;
        } else {
            mPosition = 2;
        }
    }

    //销毁
    public void destroy() {
        removeRootViewFromDecorView();
        clearAnimation();
        mFloatLogo.clearAnimation();
        mHiddenBar.clearAnimation();
        mIsMove = false;
        mIsCling = false;
        mIsShowing = false;
        mFloatLogo = null;
        mHiddenBar = null;
        mFunctionInfo = null;
        if (orientationEventListener != null)
            orientationEventListener.disable();
        removeRunnable();
    }

    private void removeRootViewFromDecorView() {
        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        // The layer is found by the same resource id that getFloatViewContentView assigns; nothing
        // is removed if it is absent.
        FrameLayout rootView = (FrameLayout) decorView.findViewById(ResourceUtils.getResourceId(mActivity, "g1_floatview_contentview_id"));
        if (rootView != null) {
            rootView.removeView(this);
            decorView.removeView(rootView);
        }
    }

    //纵向移动悬浮图标
    public void moveLogo(int startY, final int endY, final boolean isRefreshToLogo) {
        mMoveStartY = startY;
        mMoveEndY = endY;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startY, endY);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skips frames once destroy() has cleared the logo.
                if (mFloatLogo != null) {
                    int value = (int) animation.getAnimatedValue();
                    mFloatViewParams.topMargin = value;
                    GlobalFloatView.this.setLayoutParams(mFloatViewParams);
                    //到达终点后恢复完整图标
                    if (value == endY
                            && isRefreshToLogo
                            && mIsCling) {
                        mIsCling = false;
                        mFloatLogo.setState(1);
                    }
                }
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.setTarget(this);
        valueAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNowX = event.getRawX();
        mNowY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeRunnable();
                mIsMove = false;
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                initStartMargin = mFloatViewParams.getMarginStart();
                initTopMargin = mFloatViewParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag discards the recorded moveLogo range, so show() will not replay an old
                // animation.
                mMoveStartY = -1;
                mMoveEndY = -1;
                showBar();
                mFloatLogo.setState(1);
                mIsMove = true;
                updateViewPosition();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Computes the side from where the finger left the logo, before any snapping
                // changes the margin.
                getLogoPosition();
                if (!isHideLogo()) {
                    suspendMoveEnd();
                    hideBar();
                    mIsMove = false;
                    if (!isOverSmallDistance(event)) {
                        handleLogoClick();
                    }
                }
                break;
        }
        return true;
    }

    //拖入隐藏区域时隐藏悬浮图标
    private boolean isHideLogo() {
        // This check has side effects: inside the area it hides the view, sets the manager's
        // close-until-next-open flag and reports a statistic. onConfigurationChanged reads that
        // flag to keep the logo hidden after rotation.
        if ((mFloatViewParams.getMarginStart() >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2)
                && (mFloatViewParams.getMarginStart() <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)
                && (mFloatViewParams.topMargin >= 0)
                && (mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight())) {
            hide();
            FloatViewManagerV2.getInstance().setCloseUntilNextOpen(true);
            if (mPresenter != null) {
                mPresenter.statisticClick(mActivity, "1", "\u9690\u85cf\u56fe\u6807", "hide_window");
            }
            return true;
        }
        return false;
    }

    private void saveMovePosition() {
        // These keys are read back by setFloatViewPosition and addAllViews to restore the logo
        // where it was last dropped.
        PreferenceUtils.putInt(mActivity, "RIVERSDK_FLOATVIEW_SP_STORAGE",
                "LAST_X_POSITION", mFloatViewParams.getMarginStart());
        PreferenceUtils.putInt(mActivity,
                "RIVERSDK_FLOATVIEW_SP_STORAGE",
                "LAST_Y_POSITION",
                mFloatViewParams.topMargin);
    }

    //移动悬浮图标防止越界
    private void viewMoveRestrict() {
        // Clamps both margins to the screen. With width 1080 and logo 150, a start margin of 1000
        // becomes 930, and a negative margin becomes 0.
        int mlogoSize = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mFloatViewParams.getMarginStart() > mScreenWidth - mlogoSize) {
            mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
        } else if (mFloatViewParams.getMarginStart() <= 0) {
            mFloatViewParams.setMarginStart(0);
        }

        if (mFloatViewParams.topMargin >= mScreenHeigh - mlogoSize) {
            mFloatViewParams.topMargin = mScreenHeigh - mlogoSize;
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0;
        }
    }

    //确保图标在界限内
    private void updateViewPosition() {
        // In LTR the start margin grows with the finger's rightward motion; in RTL the start edge
        // is on the right, so the offset is negated. For example, in LTR an initial margin of 100
        // and a finger moved 50 to the right give 150.
        if (DisPlayUtil.isLTR(mActivity)) {
            mFloatViewParams.setMarginStart((int) (mNowX - mTouchStartX) + initStartMargin);
        } else {
            mFloatViewParams.setMarginStart((int) (mTouchStartX - mNowX) + initStartMargin);
        }
        mFloatViewParams.topMargin = (int) (mNowY - mTouchStartY) + initTopMargin;
        viewMoveRestrict();
        GlobalFloatView.this.setLayoutParams(mFloatViewParams);
    }

    private boolean isOverSmallDistance(MotionEvent event) {
        // Exactly 10 pixels of movement still counts as a click.
        return Math.abs(event.getRawX() - mTouchStartX) > UP_DISTANCE
                || Math.abs(event.getRawY() - mTouchStartY) > UP_DISTANCE;
    }

    public void setFunctionInfo(FunctionInfo mFunctionInfo) {
        this.mFunctionInfo = mFunctionInfo;
    }

    //处理点击事件
    public void handleLogoClick() {
        // A tap on a clinging logo only expands it. Otherwise the click is tracked and passed to
        // the presenter with the current function info.
        if (mIsCling) {
            //贴边后点击，显示完整图标，恢复状态
            mIsCling = false;
            mFloatLogo.setState(1);
        } else {
            if (mPresenter == null) return;
            RiverDataMonitor.getInstance().trackViewClick(this, this);
            mPresenter.onFunctionClick(mActivity, mFunctionInfo);
        }
    }

    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        hideBar();
        removeRunnable();
        mIsMove = false;
        setVisibility(GONE);
        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }
        // Disposing the watcher stops keyboard resizes from re-snapping a hidden logo. show()
        // creates a new one.
        disposeWatcher();
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    private void setLogoRedPointState() {
        mFloatLogo.setRedPointState(false);
    }

    /**
     * Resets the logo to its full image, schedules the cling after TIME, and starts the resize
     * watcher. It then replays the last moveLogo range in reverse, from end to start, without
     * restoring the logo, and clears the range so that it plays only once.
     */
    public void show() {
        removeRunnable();
        setVisibility(VISIBLE);
        if (mFloatLogo != null) {
            setLogoRedPointState();
            mFloatLogo.setState(1);
            this.mIsCling = false;
            mFloatLogo.show();
        }
        handler.postDelayed(clingBoundaryRunnable, TIME);
        //显示时初始化屏幕键盘回弹监听
        initWatcher();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    private void initWatcher() {
        // The watcher is created once per showing, and only if getScreenSize found the content
        // view.
        if (mWatcher == null) {
            if (mActivityContentView != null) {
                mWatcher = new ViewSizeWatcher(mActivityContentView);
                mWatcher.addViewSizeListener(this);
                mWatcher.startWatch();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(TAG, "onConfigurationChanged");
        // Does nothing if the user dropped the logo in the hidden area, or after destroy().
        if (FloatViewManagerV2.getInstance().isCloseUntilNextOpen()) {
            return;
        }
        if (mFloatLogo == null) {
            return;
        }
        show();
        // show() posts the cling runnable, so it is removed here and posted again only after the
        // new layout is applied.
        removeRunnable();
        getScreenSize();

        int mlogoSize = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        int currentX = mFloatViewParams.getMarginStart();
        int currentY = mFloatViewParams.topMargin;
        // A Y beyond the new height is pulled back. For example, 1500 in portrait becomes 1080 -
        // 150 = 930 in a 1080-high landscape.
        if (currentY > mScreenHeigh) {
            currentY = mScreenHeigh - mlogoSize;
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // A right-side logo is snapped to the new width's edge, because its old X was
                // measured against the old width.
                if (mPosition == 2) {
                    mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
                    mFloatViewParams.topMargin = currentY;
                } else {
                    mFloatViewParams.setMarginStart(currentX);
                    mFloatViewParams.topMargin = currentY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == 2) {
                    mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
                    mFloatViewParams.topMargin = currentY;
                } else {
                    mFloatViewParams.setMarginStart(currentX);
                    mFloatViewParams.topMargin = currentY;
                }
                break;
            default:
                break;
        }
        setLayoutParams(mFloatViewParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    public void removeRunnable() {
        // Removes only this instance's runnable from the shared handler.
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    //展开后定时缩回至贴边
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            suspendClingBoundary();
        }
    };

    /**
     * Snaps the logo to an edge, restarts the cling timer and saves the position. A left-side
     * cutout forces the right edge. Otherwise, a margin at or beyond half the width goes right,
     * except when a right-side cutout forces the left.
     */
    public void suspendMoveEnd() {
        if (needAdjustToRight()) {
            //全面屏或刘海屏
            int mlogoSize = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
            mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
            mIsCling = false;
            mPosition = 2;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else if (!needAdjustToLeft()
                && (mScreenWidth / 2) <= mFloatViewParams.getMarginStart()) {
            // This branch changes only the margin. mPosition comes from getLogoPosition in the
            // touch path, and the clinging state is left as it was.
            int mlogoSize = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
            //吸附在右边
            mFloatViewParams.setMarginStart(mScreenWidth - mlogoSize);
        } else {
            //吸附在左边
            mFloatViewParams.setMarginStart(0);
            mIsCling = false;
            mPosition = 1;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        }
        setLayoutParams(mFloatViewParams);
        timerAgain();
        saveMovePosition();
    }

    private void timerAgain() {
        // Removing before posting keeps at most one cling pending on the shared handler.
        if (handler != null) {
            handler.removeCallbacks(clingBoundaryRunnable);
            handler.postDelayed(clingBoundaryRunnable, TIME);
        }
    }

    /**
     * Picks the half-hidden image by side: state 2 when the logo is on the start side (left in
     * LTR, right in RTL), otherwise 3. Setting mIsCling makes the next tap just expand the logo.
     */
    private void suspendClingBoundary() {
        if (mFloatLogo != null) {
            if (mPosition == 1 && DisPlayUtil.isLTR(mActivity)) {
                mFloatLogo.setState(2);
            } else if (mPosition == 2 && !DisPlayUtil.isLTR(mActivity)) {
                mFloatLogo.setState(2);
            } else {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(mPosition);
        }
        setLayoutParams(mFloatViewParams);
        this.mIsCling = true;
    }

    private FrameLayout getFloatViewContentView(FrameLayout decorView) {
        // An existing layer with this id is reused, so repeated instances share one layer per
        // decor view.
        FrameLayout frameLayout = (FrameLayout) decorView
                .findViewById(ResourceUtils.getResourceId(mActivity, "g1_floatview_contentview_id"));
        if (frameLayout != null) {
            return frameLayout;
        } else {
            frameLayout = new FrameLayout(mActivity);
            frameLayout.setId(ResourceUtils.getResourceId(mActivity, "g1_floatview_contentview_id"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // A new layer is inset by the visible status bar and navigation bar heights, so
            // margins are measured inside them and showing or hiding those bars does not shift the
            // logo.
            if (DisPlayUtil.isStatusBarVisible(mActivity)) {
                params.topMargin = DisPlayUtil.getStatusHeight(mActivity);
            }
            if (DisPlayUtil.isSupportNavBar(mActivity)
                    && DisPlayUtil.isNavBarVisible(mActivity)) {
                params.bottomMargin = DisPlayUtil.getNavBarHeight(mActivity);
            }
            frameLayout.setLayoutParams(params);
            return frameLayout;
        }
    }
}
