package com.lanrato.riversdk.core.purchase.ooap.filter;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.u.ResupplyInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The filters that pick, out of the purchases the store still holds, the ones bought outside the
 * app's purchase flow (OOAP); OOAPManager resupplies those through the filter that recognised them.
 * The chain tells every filter what the history query found. With no filter registered nothing is
 * picked.
 */
public class OOAPHistoryFilterChainImpl {

    private static final String TAG = "OOAPHistoryFilterChain";

    /**
     * Copy-on-write, so filters can be added while a query result is being filtered.
     */
    private final List<Filter> filters = new CopyOnWriteArrayList<>();

    /**
     * The registered filters, in order; the list is live, so a filter is registered by adding it.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * The purchases that some filter recognises as bought outside the app, in the given order.
     */
    public List<StorePurchaseData> filter(List<StorePurchaseData> purchases) {
        List<StorePurchaseData> matched = new ArrayList<>();
        if (purchases == null || purchases.isEmpty() || filters.isEmpty()) {
            return matched;
        }
        Context context = RiverSDKApplicationProxy.getContext();
        for (StorePurchaseData purchase : purchases) {
            for (Filter filter : filters) {
                Helper helper = filter.getHelper();
                if (helper != null && helper.instanceOf(context, purchase)) {
                    matched.add(purchase);
                    break;
                }
            }
        }
        LogHelper.d(TAG, "filter matched " + matched.size() + " of " + purchases.size());
        return matched;
    }

    public void onFoundPurchases(List<StorePurchaseData> purchases, PurchaseInfo purchaseInfo) {
        for (Filter filter : filters) {
            filter.onFoundPurchases(purchases, purchaseInfo);
        }
    }

    public void notFoundPurchases() {
        for (Filter filter : filters) {
            filter.notFoundPurchases();
        }
    }

    public void onQueryError(int code, String msg) {
        LogHelper.w(TAG, "onQueryError code=" + code + " msg=" + msg);
        for (Filter filter : filters) {
            filter.onQueryError(code, msg);
        }
    }

    /**
     * Tells whether a store purchase is one of the kind a filter handles.
     */
    public interface Helper {

        boolean instanceOf(Context context, StorePurchaseData purchaseData);
    }

    /**
     * One kind of purchase made outside the app: it recognises such purchases through its helper,
     * hears what the history query found and how the resupply of its purchases ended.
     */
    public interface Filter {

        Helper getHelper();

        void onFoundPurchases(List<StorePurchaseData> purchases, PurchaseInfo purchaseInfo);

        void notFoundPurchases();

        void onQueryError(int code, String msg);

        void onResupplySuccess(JSONObject result, ResupplyInfo resupplyInfo);

        void onResupplyFailure(String error, ResupplyInfo resupplyInfo);

        void onResupplyCancel();
    }
}
