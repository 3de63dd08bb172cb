/*
 * Describes a calculation on a segment value: the expression text with ${field} placeholders, the
 * decimal places a numeric result is rounded to, and an optional logical expression whose true or
 * false text replaces that numeric result.
 */
package com.ai.abc.apimapping.model.binary;

/**
 * 计算表达式，${字段名}为参数；带逻辑表达式时结果取真值或假值
 */
public class MathExpression {
    private String expression;
    private int precision;
    private LogicalExpression logicalExpression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public LogicalExpression getLogicalExpression() {
        return logicalExpression;
    }

    public void setLogicalExpression(LogicalExpression logicalExpression) {
        this.logicalExpression = logicalExpression;
    }
}
