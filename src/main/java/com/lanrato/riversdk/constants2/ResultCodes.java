/*
 * Integer result codes shared across the SDK: 1 marks success, and the remaining codes fall in an
 * 80002–80007 range and a 10000–10009 range.
 */
package com.lanrato.riversdk.constants2;

public final class ResultCodes {
    /**
     * 成功的错误码
     */
    public static final int RESULT_SUCCESS = 1;

    public static final int CODE_80002 = 80002;
    public static final int CODE_80003 = 80003;

    public static final int CODE_80004 = 80004;
    public static final int CODE_80005 = 80005;
    public static final int CODE_80006 = 80006;

    /**
     * Holds the same value as CODE_80006, so a comparison or switch cannot tell the two apart, and
     * both cannot appear as cases in one switch.
     */
    public static final int CODE_80006_ALT = 80006;
    public static final int CODE_80007 = 80007;

    public static final int CODE_10000 = 10000;
    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;
    public static final int CODE_10003 = 10003;
    public static final int CODE_10004 = 10004;
    public static final int CODE_10005 = 10005;
    public static final int CODE_10006 = 10006;
    public static final int CODE_10007 = 10007;
    public static final int CODE_10008 = 10008;
    public static final int CODE_10009 = 10009;

}
