/*
 * Fixed string keys for the purchase module, such as the initialization parameters and entries for
 * purchase info, platform, extra data and loading visibility, so code that writes and reads those
 * values agrees on spelling.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseConstants {

    //初始化时所需的参数key
    public static final String appIdName = "APPID";
    public static final String apiKeyName = "API_KEY";
    public static final String cpIdName = "CPID";

    public static final String purchaseInfoKey = "PURCHASEINFO";
    public static final String viewClassPathKey = "IVIEW_CLASS_PATH";
    public static final String platformKey = "PURCHASE_PLATFORM";
    public static final String expandKey = "PURCHASE_EXPAND"; //扩展信息用来储存整个模块可能所要用到的信息
    public static final String loadingVisibleKey = "PURCHASE_LOADING_VISIBLE";
}
