/*
 * String keys under which result fields such as the code, message, login tokens, purchase and SKU
 * data and consume outcomes are stored, so code that writes a result and code that reads it use
 * identical spelling.
 */
package com.lanrato.riversdk.constants2;

public class ResultKeys {
    public static final String CODE = "code";

    public static final String AUTH_CODE = "authCode";
    public static final String ID_TOKEN = "idToken";
    public static final String USER_ID = "userId";

    public static final String MSG = "msg";
    public static final String HAS_CONSUME = "hasConsume";
    public static final String PURCHASE_LIST = "purchase_list";
    public static final String PURCHASE = "purchase";

    public static final String SKU_DETAIL = "skuDetail";

    public static final String CONSUME_SUCC_LIST = "consume_succ_list";
    public static final String CONSUME_FAIL_MAP = "consume_fail_map";

}
