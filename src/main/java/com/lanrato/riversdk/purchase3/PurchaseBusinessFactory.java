/*
 * Hands out one BasePurchaseBusiness per purchase mode, built lazily by a BusinessCreator and then
 * cached for reuse. The creator is either set with setBusinessCreator or, on the first lookup,
 * taken from the platform SdkApi chosen by the "PTCODE" config value when that object implements
 * BusinessCreator. getBusiness reads the mode from the SDK settings.
 */
package com.lanrato.riversdk.purchase3;

import com.lanrato.riversdk.api.SdkApi;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.platform.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBusinessFactory {

    private static BusinessCache businessCache = new BusinessCache();
    private static BusinessCreator currentBusiness;

    public static BasePurchaseBusiness getBusiness(){

        return getBusinessByMode(SDKInformation.getInstance().getRiverSdkSettings(RiverSDKApplicationProxy.getContext()).getPurchaseMode());
    }

    public static void setBusinessCreator(BusinessCreator businessCreator){

        currentBusiness = businessCreator;

    }

    public static BasePurchaseBusiness getBusinessByMode(String mode){
        // This runs only while no creator is set, so a creator passed to setBusinessCreator
        // earlier takes precedence over the platform SdkApi.
        if(currentBusiness == null){
            SdkApi sdkApi = PlatformFactory.createSdkApi(SDKInformation.getInstance().getConfigMap().getStringData("PTCODE", ""));
            if(sdkApi instanceof BusinessCreator){
                currentBusiness = (BusinessCreator) sdkApi;

            }
        }
        return businessCache.createBusiness(mode);
    }
    public interface BusinessCreator{

        BasePurchaseBusiness createPurchaseBusiness(String mode);

    }

    private static class BusinessCache{

        private final static Map<String,BasePurchaseBusiness> businessMap = new HashMap<>(4);


        public BasePurchaseBusiness createBusiness(String mode){

            BasePurchaseBusiness business = businessMap.get(mode);
            if (business == null){
                // The first request for a mode builds the business and stores it. Later calls with
                // the same mode return the stored object, and a null mode works as a HashMap key.
                // A creator set later does not replace entries already cached.
                business = currentBusiness.createPurchaseBusiness(mode);
                businessMap.put(mode,business);
            }
            return business;
        }


    }
}
