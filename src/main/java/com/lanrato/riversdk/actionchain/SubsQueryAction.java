/*
 * Looks up one subscription product for the action chain. queryStore asks the chain's purchase
 * handler for scene 2 products, passing a one-element list with the requested id. From the
 * returned list it picks the entry whose product id equals the requested one and hands it to the
 * listener's onSuccess. A null list or no match becomes onFailure with code 10012. The handler's
 * failure, error and cancel results are passed to the caller's listener unchanged.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 查询要订阅的商品信息
 * Like QueryAction, but the product is looked up among the store's subscriptions (scene 2).
 */
public class SubsQueryAction extends QueryAction {

    public static final String TAG = "SubsQueryAction";

    /**
     * Scene of the product list query for subscriptions; 1 is for one-time products.
     */
    private static final int SCENE_SUBS = 2;

    public SubsQueryAction(String key) {
        super(key);
    }

    @Override
    protected void queryStore(ActionChain realChain, final String productId, final PurchaseListener<PurchaseProductDetails> listener) throws Exception {
        // The returned list is searched instead of taking its first element, so an entry for some
        // other id is never reported as the requested product.
        realChain.purchaseHandler.queryProductList(realChain.getContext(), SCENE_SUBS, Collections.singletonList(productId),
                new PurchaseListener<List<PurchaseProductDetails>>() {
                    @Override
                    public void onSuccess(List<PurchaseProductDetails> detailsList) {
                        PurchaseProductDetails found = null;
                        if (detailsList != null) {
                            for (PurchaseProductDetails details : detailsList) {
                                // A null productId matches nothing, so it always ends in the 10012
                                // failure rather than an exception.
                                if (details != null && productId != null && productId.equals(details.getProductId())) {
                                    found = details;
                                    break;
                                }
                            }
                        }
                        if (found == null) {
                            // A null list takes the same path, since found is still null then.
                            listener.onFailure(10012, "query subs product error! productDetails is null");
                        } else {
                            listener.onSuccess(found);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        listener.onFailure(code, msg);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extra) {
                        listener.onError(code, msg, extra);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });
    }
}
