package com.lanrato.riversdk.core.purchase.model;

/**
 * 支付流程中状态类
 */
public final class PurchaseStatusCode {

    /*********付款代码成功失败状态***********/
    //成功
    public static final int SUCCESS = 1;
    //取消
    public static final int CANCEL = -1;

    //失败
    public static final int FAILED = 0;

    //服务初始化失败
    public static final int SERVICE_INIT_FAIL = 10000;

    //查询商品信息失败
    public static final int QUERY_PRODUCT_INFO_FAIL = 10001;

    //从服务器获取订单信息失败
    public static final int GET_ORDERID_FAIL = 10003;
    //付款失败
    public static final int PURCHASE_FAIL = 10004;
    //消耗物品失败
    public static final int CONSUME_FAIL = 10005;
    //补发物品失败
    public static final int RESUPPLY_FAIL = 10013;
    //发货失败
    public static final int SEND_GOOD_FAIL = 10006;
    //消耗多余物品失败
    public static final int CONSUME_MULTI_FAIL = 10007;

    //第三方付款取消
    public static final int THRIDPAYMENT_CANCEL = 10008;
    //网络异常
    public static final int NETWORK_EXCEPTION = 10009;
    //服务器异常
    public static final int SERVER_EXCEPTION = 10010;
    //订阅商品付款初始化失败
    public static final int SUBS_PURCHASE_SERVICE_INIT_FAIL = 10011;
    //订阅商品付款失败
    public static final int SUBS_PURCHASE_FAIL = 10012;
    //查询订阅商品信息失败
    public static final int SUBS_QUERY_PRODUCT_INFO_FAIL = 10012;

    //用户未购买当前商品
    public static final int NOT_PURCHASE_THE_PRODUCT = 10014;
}
