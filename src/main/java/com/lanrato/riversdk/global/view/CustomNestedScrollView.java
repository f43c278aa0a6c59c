package com.lanrato.riversdk.global.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView whose scrolling can be switched off; the login view turns it on only when there
 * are more login buttons than fit.
 */
public class CustomNestedScrollView extends NestedScrollView {

    /**
     * True by default, so the view scrolls like a plain NestedScrollView until
     * setNeedScroll(false) is called.
     */
    private boolean needScroll = true;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without scrolling, touches go straight to the children.
        return needScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When off, the touch is reported as unconsumed, so it is never turned into a scroll or
        // fling.
        return needScroll && super.onTouchEvent(ev);
    }
}
