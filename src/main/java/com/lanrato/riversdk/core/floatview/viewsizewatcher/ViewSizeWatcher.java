package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过全局布局监听观察一个视图的宽高，尺寸与上次不同时通知所有监听者。
 * startWatch 之后才开始观察，dispose 移除监听并清空监听者。
 */
public class ViewSizeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mView;
    private final List<ViewSizeListener> mListeners = new ArrayList<>();
    private int mLastWidth;
    private int mLastHeight;
    private boolean mWatching;

    public ViewSizeWatcher(View view) {
        mView = view;
    }

    public void addViewSizeListener(ViewSizeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void startWatch() {
        if (mWatching || mView == null) {
            return;
        }
        mLastWidth = mView.getWidth();
        mLastHeight = mView.getHeight();
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mWatching = true;
    }

    @Override
    public void onGlobalLayout() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width == mLastWidth && height == mLastHeight) {
            return;
        }
        mLastWidth = width;
        mLastHeight = height;
        for (ViewSizeListener listener : new ArrayList<>(mListeners)) {
            listener.onViewSizeChanged(mView, width, height);
        }
    }

    public void dispose() {
        if (mWatching && mView != null) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        mWatching = false;
        mListeners.clear();
    }
}
