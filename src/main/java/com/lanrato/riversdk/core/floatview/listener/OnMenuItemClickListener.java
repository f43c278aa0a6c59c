package com.lanrato.riversdk.core.floatview.listener;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * Callback for a tap on one floating-menu item; it receives the item's code and its full info.
 */
public interface OnMenuItemClickListener {
    /**
     *
     * @param code 逻辑按钮标识符
     * @param menuInfo 逻辑按钮
     */
    void onMenuItemClick(String code, MenuFunctionInfo menuInfo);
}
