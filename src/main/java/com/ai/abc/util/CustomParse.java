package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

import org.json.JSONObject;

public interface CustomParse {

    /**
     * 将段的二进制码解析为JSON
     *
     * @param definition 段或位段的定义
     * @param value 段的值
     */
    JSONObject parse(BinaryValue definition, String value);
}
