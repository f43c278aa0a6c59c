/*
 * Callback for item clicks, receiving the clicked view, item and position.
 */
package com.lanrato.riversdk.global.floatview.callback;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View v, T t, int pos);
}
