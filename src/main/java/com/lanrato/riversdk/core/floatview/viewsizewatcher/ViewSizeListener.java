package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

/**
 * 被监听视图的宽高发生变化时回调（例如软键盘弹出、收起）
 */
public interface ViewSizeListener {

    /**
     * @param view 被监听的视图
     * @param nw   新的宽度
     * @param nh   新的高度
     */
    void onViewSizeChanged(View view, int nw, int nh);
}
