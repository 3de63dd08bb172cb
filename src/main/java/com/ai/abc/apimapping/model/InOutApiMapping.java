/*
 * Holds one JSON-to-JSON mapping as field rules plus the names of array fields mapped element by
 * element; both lists start empty, not null.
 */
package com.ai.abc.apimapping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个JSON类型到另一个JSON类型的映射
 */
public class InOutApiMapping {
    /**
     * The getter returns this list itself, so adding through it changes the mapping.
     */
    private List<NormalFieldMapping> fields = new ArrayList<>();
    //按数组逐个元素映射的属性名
    private List<String> jsonListFieldNames = new ArrayList<>();

    public List<NormalFieldMapping> getFields() {
        return fields;
    }

    public void setFields(List<NormalFieldMapping> fields) {
        this.fields = fields;
    }

    public List<String> getJsonListFieldNames() {
        return jsonListFieldNames;
    }

    public void setJsonListFieldNames(List<String> jsonListFieldNames) {
        this.jsonListFieldNames = jsonListFieldNames;
    }
}
