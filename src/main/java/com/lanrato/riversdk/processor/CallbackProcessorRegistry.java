/*
 * Maps processor names to CallbackProcessor instances, filled in a static block with one
 * purchase-callback processor.
 */
package com.lanrato.riversdk.processor;

import com.lanrato.riversdk.callback2.CallbackParamProcesser;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理器注册表
 */
public final class CallbackProcessorRegistry {

    public interface Encryptor {
        //支付
        String PURCHASE_CALLBACK_PROCESSOR_KEY = "PURCHASE_CALLBACK_PROCESSER";
    }

    public static Map<String, CallbackProcessor> processors = new HashMap<>();

    static {
        // 支付成功回调通用处理器
        processors.put(Encryptor.PURCHASE_CALLBACK_PROCESSOR_KEY, new CallbackParamProcesser());
    }


    /**
     * Returns null for a name that was never registered, as HashMap.get does.
     */
    public static CallbackProcessor getProcessor(String name) {
        return processors.get(name);
    }

}
