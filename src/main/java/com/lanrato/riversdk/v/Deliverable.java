package com.lanrato.riversdk.v;

import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.u.ResupplyResult;

/**
 * 发货所需的服务器执行
 */
public interface Deliverable {
    /**
     * 执行发货操作
     * @return {@link ResupplyResult}
     */
    ResupplyResult run(ServerAction serverAction);
}
