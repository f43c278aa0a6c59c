/*
 * Reuses the DMM synchronous request builder unchanged for async purchases.
 */
package com.lanrato.riversdk.asyncpurchase;

import com.lanrato.riversdk.global.purchase.manager.sync.DMMSyncPurchaseRequestUtils;

public class DmmAsyncPurchaseRequestUtils extends DMMSyncPurchaseRequestUtils {

}
