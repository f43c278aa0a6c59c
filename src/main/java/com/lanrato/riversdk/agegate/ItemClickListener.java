/*
 * Generic click callback receiving the clicked view, its item data and its position.
 */
package com.lanrato.riversdk.agegate;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T itemData, int position);
}
