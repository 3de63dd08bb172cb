/*
 * One field rule: it adds source and destination names and an optional custom parse class name to
 * the inherited default value.
 */
package com.ai.abc.apimapping.model;

/**
 * 源属性到目标属性的映射，属性名可用"."表示下级属性
 */
public class NormalFieldMapping extends InOutApiFieldMapping {
    /**
     * For example, a.b would name property b nested under property a.
     */
    private String sourceFieldName;
    private String destFieldName;
    /**
     * Stored as plain text; nothing in this class checks that it names a loadable class.
     */
    private String customParseClassName;

    public String getSourceFieldName() {
        return sourceFieldName;
    }

    public void setSourceFieldName(String sourceFieldName) {
        this.sourceFieldName = sourceFieldName;
    }

    public String getDestFieldName() {
        return destFieldName;
    }

    public void setDestFieldName(String destFieldName) {
        this.destFieldName = destFieldName;
    }

    public String getCustomParseClassName() {
        return customParseClassName;
    }

    public void setCustomParseClassName(String customParseClassName) {
        this.customParseClassName = customParseClassName;
    }
}
