/*
 * Copies the "orderId" entry from the source parameter map into the destination map, writing an
 * empty string when the source has none.
 */
package com.lanrato.riversdk.callback2;

import com.lanrato.riversdk.processor.CallbackProcessor;

import java.util.Map;

/**
 * 带orderId处理器
 */
public class CallbackParamProcesser implements CallbackProcessor {

    @Override
    public void process(Map<String, String> src, Map<String, String> dest) {
        String orderId = src.get("orderId");
        if (orderId == null) orderId = "";
        dest.put("orderId", orderId);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }

}
