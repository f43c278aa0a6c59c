/*
 * Shows a message inside a system Toast pinned to the top of the screen, sliding its content panel
 * down on show and back up on dismiss. The constructor inflates the layout once and attaches it to
 * the Toast, so the view fields exist before any setter runs. Unless the toast is marked
 * indeterminate, show hands a DismissTimer to the SDK executor. The timer sleeps off the dismiss
 * time on a worker thread and then posts dismiss back to the main thread. The hide animation that
 * dismiss starts ends by notifying the hide listener.
 */
package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;

/**
 * 自绘Toast
 */
public class TopToast {
    /**
     * Notified only when a hide animation finishes, not when the Toast itself leaves the screen.
     */
    private SnackBar.OnHideListener mOnHideListener;
    private Context mContext;
    //内容
    private String mContent;
    //Toast对象
    private Toast mToast;
    //自定义布局
    private View mView;
    //Toast相关控件
    private RelativeLayout rl_content;
    private TextView tv_content;
    //内容字体大小
    private float mTextSize = 14.0f;
    //背景颜色
    private int mBackgroundColor = Color.parseColor("#333333");
    //内容字体颜色
    private int mContentColor = Color.parseColor("#FB8D14");

    /**
     * When true, show starts no dismiss timer, so the panel stays until dismiss is called.
     */
    private boolean mIndeterminate = false;

    /**
     * One timer instance is built in the constructor and reused by every call to show.
     */
    private DismissTimer dismissTimer;
    /**
     * Milliseconds the timer sleeps before dismissing; the value is read when the sleep begins, so
     * a change made while a timer is already sleeping does not alter that wait.
     */
    private int mDismissTime = 5000;  //Toast显示时间

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param content 内容
     */
    public TopToast(Context context, String content) {
        this.mContext = context;
        this.mContent = content;
        this.mToast = new Toast(mContext);
        dismissTimer = new DismissTimer();
        initView();
    }

    /**
     * 初始化Toast
     */
    private void initView() {
        // The layout and view ids are looked up by name at runtime through ResourceUtils, so the
        // layout must contain views named rl_snackbar and tv_content.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_top_toast_layout"), null, false);
        rl_content = ((RelativeLayout) mView.findViewById(ResourceUtils.getResourceId(mContext, "rl_snackbar")));
        tv_content = ((TextView) mView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content")));

        tv_content.setText(mContent);
        mToast.setView(mView);
        // Zero offsets pin the Toast to the top edge; only the inner panel moves during the slide
        // animation.
        mToast.setGravity(Gravity.TOP, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);

    }

    /**
     * 显示Toast，非常驻时按显示时间自动关闭
     */
    public void show() {
        mToast.show();
        if (rl_content != null)
            invokeAnim(true);
        // The timer runs off the main thread because it blocks in Thread.sleep for the whole
        // dismiss time.
        if(!mIndeterminate){
            SDKExecutorService.getInstance().execute(dismissTimer);
        }

    }

    /**
     * 关闭Toast
     */
    public void dismiss(){
        if(rl_content!=null){
            invokeAnim(false);
        }
    }

    /**
     * 动画
     */
    private void invokeAnim(final boolean isShow) {
        TranslateAnimation translateAnimation;
        // Offsets are fractions of the parent's height. Hiding moves the panel from its place (0)
        // up by one full parent height (-1), and showing runs the reverse, from -1 to 0.
        if (!isShow) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1,
                    Animation.RELATIVE_TO_PARENT, 0);
        }
        // Keeps the panel at its end position, so after a hide it stays above the visible area
        // instead of snapping back.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the hide direction reports to the listener; the show animation ends
                // silently.
                if (!isShow) {
                    if(mOnHideListener!=null){
                        mOnHideListener.onHide();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_content.startAnimation(translateAnimation);
    }

    private class DismissTimer implements Runnable{

        @Override
        public void run() {
            try {
                Thread.sleep(mDismissTime);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged and hideInMainThread still runs, so an
                // interrupt dismisses early rather than cancelling the dismiss.
                e.printStackTrace();
            }
            hideInMainThread();
        }
    }

    /**
     * Android views may only be animated on the main thread, so the timer's worker thread posts
     * dismiss through the executor's main-thread path.
     */
    private void hideInMainThread(){
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * The value goes straight to TextView.setTextSize, which reads it as scaled pixels.
     */
    public void setMessageTextSize(float size) {
        this.mTextSize = size;
        if (tv_content != null)
            tv_content.setTextSize(mTextSize);
    }

    public void setIndeterminate(boolean isIndeterminate) {
        mIndeterminate = isIndeterminate;
    }
    public boolean isIndeterminate() {
        return mIndeterminate;
    }


    /**
     * 设置Toast显示时间
     */
    public void setDismissTime(int time) {
        // Takes milliseconds. A value set after show only affects a timer that has not yet begun
        // sleeping.
        mDismissTime = time;
    }

    public int getDismissTime() {
        return mDismissTime;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        if (rl_content != null)
            rl_content.setBackgroundColor(color);
    }

    public void setContentColor(int color) {
        mContentColor = color;
        if (tv_content != null)
            tv_content.setTextColor(color);
    }

    /**
     * Toast消失监听事件
     */
    public interface OnHideListener {
        void onHide();
    }

    public void setOnhideListener(SnackBar.OnHideListener onhideListener) {
        mOnHideListener = onhideListener;
    }
}
