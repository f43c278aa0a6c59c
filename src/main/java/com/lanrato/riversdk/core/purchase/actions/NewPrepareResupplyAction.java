/*
 * Turns a list of store purchases into resupply requests, one per purchase in input order. For
 * each purchase, the chain's serverAction supplies delivery parameters. The url is pulled out of
 * that map, and a key is hashed from the current time and the purchase's developer payload. The
 * resulting ResupplyPurchaseInfo list goes to realChain.proceed, while a null or empty input ends
 * the step through netErrorCallback instead.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewPrepareResupplyAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "NewPrepareResupplyAction";

    public NewPrepareResupplyAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, List<StorePurchaseData> storePurchaseDataList) {
        final ActionChain realChain = (ActionChain) chain;
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            LogHelper.e(TAG, "the purchases is empty!");
            netErrorCallback(realChain.weakReference.get().getApplicationContext(), realChain.purchaseListener);
            return;
        }

        List<ResupplyPurchaseInfo> resupplyPurchaseInfos = new ArrayList<>();

        for (StorePurchaseData purchase : storePurchaseDataList) {
            // The returned map must be mutable, because the url entry is removed from it on the
            // next line.
            Map<String, String> requestParams = realChain.serverAction.getDeliverParams(realChain.weakReference.get().getApplicationContext(),
                    realChain.purchaseInfo, purchase);
            //获取请求地址
            String url = requestParams.remove("url");
            String developerPayload = purchase.getDeveloperPayload();
            String time = CommonUtils.getSystemTimeMillis() + "";
            // The key is the MD5 of the millisecond timestamp string followed directly by the
            // payload. For example, time "123" and payload "abc" hash "123abc", and a null payload
            // concatenates as "null".
            String md5key = MD5Util.getMd5(time + developerPayload);

            ResupplyPurchaseInfo resupplyPurchaseInfo = new ResupplyPurchaseInfo(url, md5key, requestParams);
            resupplyPurchaseInfos.add(resupplyPurchaseInfo);
        }

        realChain.proceed(resupplyPurchaseInfos);
    }

}
