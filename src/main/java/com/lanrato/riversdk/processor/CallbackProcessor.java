package com.lanrato.riversdk.processor;

import java.util.Map;

/**
 * Converts callback parameters for a business key; implementations are looked up by name.
 */
public interface CallbackProcessor {
    /**
     * 处理器名称
     */
    String getName();

    /**
     * @param key 业务层key值
     * @param srcParams 待转换的参数
     */
    void process(Map<String, String> key, Map<String, String> srcParams);
}
