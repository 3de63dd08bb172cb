/*
 * Base class that field mapping types extend to share a default value; it holds no other state.
 */
package com.ai.abc.apimapping.model;

/**
 * 属性映射的公共部分
 */
public class InOutApiFieldMapping {
    //源属性不存在时使用的默认值
    private String defaultValue;

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
