/*
 * Holds the two texts that stand in for a logical expression's result: the true value when it
 * evaluates true, the false value otherwise.
 */
package com.ai.abc.apimapping.model.binary;

/**
 * 逻辑表达式结果为真或假时的取值
 */
public class LogicalExpression {
    private String trueValue;
    private String falseValue;

    public String getTrueValue() {
        return trueValue;
    }

    public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }

    public String getFalseValue() {
        return falseValue;
    }

    public void setFalseValue(String falseValue) {
        this.falseValue = falseValue;
    }
}
