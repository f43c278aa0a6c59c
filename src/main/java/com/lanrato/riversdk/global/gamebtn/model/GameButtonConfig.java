/*
 * Holds a parsed button-config reply. isValid combines the server's result flag with isDataValid,
 * which checks the data object and its list for null before calling isEmpty, so neither check can
 * throw on a partial reply.
 */
package com.lanrato.riversdk.global.gamebtn.model;

/**
 * 游戏按钮配置，即服务端 gameButton/buttonList（或 TCA 的 gameButton 项）返回的
 * {result, msg, data:{list:[...]}}，由 Gson 解析。
 */
public class GameButtonConfig {

    private int result;
    private String msg;
    private GameButtonList data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public GameButtonList getData() {
        return data;
    }

    /**
     * 服务端返回成功（result 为 1）且按钮列表非空
     */
    public boolean isValid() {
        // A result of 1 with a missing or empty list still counts as invalid.
        return result == 1 && isDataValid();
    }

    /**
     * 按钮列表存在且非空
     */
    public boolean isDataValid() {
        return data != null && data.getList() != null && !data.getList().isEmpty();
    }

    @Override
    public String toString() {
        return "GameButtonConfig{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
