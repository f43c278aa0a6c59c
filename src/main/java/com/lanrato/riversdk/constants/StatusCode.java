/*
 * Status codes shared by callbacks and report handling: 1 success, 0 none, -1 failure, -2 invalid.
 */
package com.lanrato.riversdk.constants;

public class StatusCode {
    /** 成功 */
    public static final int SUCCESS = 1;

    public static final int INVALID = -2;    //无效

    /** 无返回值 */
    public static final int NONE = 0;

    /** 返回结果失败 */
    public static final int FAILED = -1;
}
