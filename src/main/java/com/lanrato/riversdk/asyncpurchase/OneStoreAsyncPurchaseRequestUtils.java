/*
 * Reuses the ONE store synchronous request builder unchanged for async purchases.
 */
package com.lanrato.riversdk.asyncpurchase;

import com.lanrato.riversdk.global.purchase.manager.sync.OneStoreSyncPurchaseRequestUtils;

public class OneStoreAsyncPurchaseRequestUtils extends OneStoreSyncPurchaseRequestUtils {

}
