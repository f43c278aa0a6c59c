package com.lanrato.riversdk.router;

import com.lanrato.riversdk.common.utils.GsonUtil;

/**
 * A json serializer
 */
public class JsonSerializer {
    /**
     *  对象转 json，null 返回空串
     */
    public static final String toJson2(Object object) {
        // Null gives the empty string, not the JSON literal "null".
        return object == null ? "" : GsonUtil.getGson().toJson(object);
    }
}
