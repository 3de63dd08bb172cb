/*
 * Base bean for a positioned value: where it sits, how wide it is, and how its raw text converts
 * to and from a readable value. Conversion settings come in a reading direction and a to-binary
 * direction, each as a math expression, a Java class name or JavaScript source. The CustomParse
 * and CustomParseToBinary interfaces both receive a BinaryValue as their definition, so custom
 * code can read any of these settings. Instances order by start position only.
 */
package com.ai.abc.apimapping.model.binary;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 段和位段的公共定义：位置、长度、数据类型、取值文本、表达式、自定义解析及填充方式
 */
public class BinaryValue implements Comparable<BinaryValue> {

    public enum CustomParseLanguage {
        JAVA, JAVASCRIPT
    }

    public enum PadStyle {
        LEFT, RIGHT
    }

    private String fieldName;
    private String description;
    /**
     * Defaults to 0 when unset, so a value left without a position sorts ahead of every positive
     * position.
     */
    private int startPosition;
    private int size;
    private String unit;
    private ValueDataType valueDataType;
    /**
     * LinkedHashMap keeps insertion order, so iterating lists value-to-text pairs in the order
     * they were added; a map passed to the setter keeps whatever order its own type gives.
     */
    private Map<String, String> valueTextMap = new LinkedHashMap<>();
    /**
     * Used for the reading direction; toBinaryMathExpression is the separate rule for the reverse,
     * and the two are stored independently, so nothing here ensures one inverts the other.
     */
    private MathExpression mathExpression;
    private MathExpression toBinaryMathExpression;
    /**
     * Null until set; the class-name and JavaScript-content fields below are all stored whatever
     * this holds.
     */
    private CustomParseLanguage customParseLanguage;
    private String customParseClassName;
    private String customParseJSContent;
    private String customParseToBinaryClassName;
    private String customParseToBinaryJSContent;
    private String invalidValue;
    private String invalidText;
    /**
     * Defaults are LEFT and "0", so an instance never configured for padding still reports zero
     * fill on the left instead of null.
     */
    private PadStyle padStyle = PadStyle.LEFT;
    private String padSymbol = "0";

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ValueDataType getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(ValueDataType valueDataType) {
        this.valueDataType = valueDataType;
    }

    public Map<String, String> getValueTextMap() {
        return valueTextMap;
    }

    public void setValueTextMap(Map<String, String> valueTextMap) {
        this.valueTextMap = valueTextMap;
    }

    public MathExpression getMathExpression() {
        return mathExpression;
    }

    public void setMathExpression(MathExpression mathExpression) {
        this.mathExpression = mathExpression;
    }

    public MathExpression getToBinaryMathExpression() {
        return toBinaryMathExpression;
    }

    public void setToBinaryMathExpression(MathExpression toBinaryMathExpression) {
        this.toBinaryMathExpression = toBinaryMathExpression;
    }

    public CustomParseLanguage getCustomParseLanguage() {
        return customParseLanguage;
    }

    public void setCustomParseLanguage(CustomParseLanguage customParseLanguage) {
        this.customParseLanguage = customParseLanguage;
    }

    public String getCustomParseClassName() {
        return customParseClassName;
    }

    public void setCustomParseClassName(String customParseClassName) {
        this.customParseClassName = customParseClassName;
    }

    public String getCustomParseJSContent() {
        return customParseJSContent;
    }

    public void setCustomParseJSContent(String customParseJSContent) {
        this.customParseJSContent = customParseJSContent;
    }

    public String getCustomParseToBinaryClassName() {
        return customParseToBinaryClassName;
    }

    public void setCustomParseToBinaryClassName(String customParseToBinaryClassName) {
        this.customParseToBinaryClassName = customParseToBinaryClassName;
    }

    public String getCustomParseToBinaryJSContent() {
        return customParseToBinaryJSContent;
    }

    public void setCustomParseToBinaryJSContent(String customParseToBinaryJSContent) {
        this.customParseToBinaryJSContent = customParseToBinaryJSContent;
    }

    public String getInvalidValue() {
        return invalidValue;
    }

    public void setInvalidValue(String invalidValue) {
        this.invalidValue = invalidValue;
    }

    public String getInvalidText() {
        return invalidText;
    }

    public void setInvalidText(String invalidText) {
        this.invalidText = invalidText;
    }

    public PadStyle getPadStyle() {
        return padStyle;
    }

    public void setPadStyle(PadStyle padStyle) {
        this.padStyle = padStyle;
    }

    public String getPadSymbol() {
        return padSymbol;
    }

    public void setPadSymbol(String padSymbol) {
        this.padSymbol = padSymbol;
    }

    //按起始位置排序
    @Override
    public int compareTo(BinaryValue other) {
        // Orders by start position alone: with positions 8 and 0, the value at 0 sorts first, and
        // equal positions compare as 0 even when other fields differ, so a stable sort such as
        // Collections.sort keeps their existing order. Integer.compare avoids the overflow that
        // subtracting positions such as Integer.MIN_VALUE and 1 would cause.
        return Integer.compare(startPosition, other.startPosition);
    }
}
