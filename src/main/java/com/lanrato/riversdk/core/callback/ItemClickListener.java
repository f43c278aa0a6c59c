package com.lanrato.riversdk.core.callback;

import android.view.View;

/**
 * Click callback carrying the item's type and its position in the list.
 */
public interface ItemClickListener<T> {

    /**
     * item 点击事件
     *
     * @param view     点击的view
     * @param type     类型
     * @param position 点击的下标
     */
    void onItemClick(View view, T type, int position);
}
