/*
 * Wraps the outcome of a purchase step. It carries a ResultStatus that tells the caller whether to
 * act on it, a numeric code, a message, a success flag and an optional typed payload. Fields are
 * set only through the constructors and read through getters, and isFailure is simply the negation
 * of the success flag.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PurchaseResult2<T> {


    /**
     * 告诉调用者我这个结果是否是需要关心，是否是要处理的
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultStatus {

        int STATUS_UNKNOWN = -1;     //未标识
        int STATUS_NONE = 0;         //返回值不需要关注
        int STATUS_SUCCESS = 1;      //已确定是成功的
        int STATUS_FAILED = 2;       //已确定是失败的
    }

    private int status;
    private int code;
    private String msg;
    private boolean isSuccess;
    private T result;


    /**
     * status keeps Java's int default of 0, which equals STATUS_NONE rather than STATUS_UNKNOWN,
     * and result stays null.
     */
    public PurchaseResult2(int code, String msg, boolean isSuccess) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = isSuccess;
    }

    public PurchaseResult2(@ResultStatus int status,int code,String msg,boolean isSuccess,T t){

        this.status=status;
        this.code=code;
        this.msg=msg;
        this.isSuccess=isSuccess;
        this.result=t;

    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    @ResultStatus
    public int getStatus() {
        return status;
    }

    /**
     * Derived only from isSuccess; status plays no part.
     */
    public boolean isFailure() {
        return !isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        // Labels itself PurchaseResult and renders the payload through StringUtils.objectToString.
        return "PurchaseResult{" +
                "status=" + status +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", isSuccess=" + isSuccess +
                ", result=" + StringUtils.objectToString(result) +
                '}';
    }
}
