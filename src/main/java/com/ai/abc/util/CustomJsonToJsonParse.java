package com.ai.abc.util;

import com.ai.abc.apimapping.model.NormalFieldMapping;

import org.json.JSONObject;

/**
 * ExeCustomParseUtil creates implementations through a no-argument constructor, and they must name
 * this interface directly.
 */
public interface CustomJsonToJsonParse {

    /**
     *
     * @param sourceJSON 源JSON对象
     * @param targetJSON 目标JSON对象
     * @param fieldMapping 属性映射
     */
    JSONObject parse(JSONObject sourceJSON, JSONObject targetJSON, NormalFieldMapping fieldMapping);
}
