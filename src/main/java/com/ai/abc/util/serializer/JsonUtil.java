/*
 * Static org.json helpers that turn JSONObject.NULL into Java null, so getNotEmptyStringValue
 * treats a missing key, an explicit null and an empty string alike.
 */
package com.ai.abc.util.serializer;

import org.json.JSONObject;

/**
 * 读取JSON属性值的帮助类
 */
public class JsonUtil {

    /**
     * @return 属性值的文本（数字也转为文本），不存在或为空时返回null
     */
    public static String getNotEmptyStringValue(JSONObject json, String key) {
        Object value = getValue(json, key);
        if (null == value || value.toString().isEmpty()) {
            return null;
        }
        return value.toString();
    }

    /**
     * @return 数字或数字文本的整数值，不存在或为空时返回0
     */
    public static int getIntValue(JSONObject json, String key) {
        // optInt also parses numeric text, e.g. "12" gives 12, and returns 0 for missing or
        // non-numeric values, so a stored 0 cannot be told from absent.
        return json.optInt(key, 0);
    }

    /**
     * @return 属性值，不存在时返回null
     */
    public static Object getValue(JSONObject json, String key) {
        Object value = json.opt(key);
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
