/*
 * Callbacks for when a menu is shown and when it is hidden.
 */
package com.lanrato.riversdk.core.floatview.listener;

public interface OnMenuStateChangeListener {
    void onMenushow();
    void onMenuHide();
}
