/*
 * Evaluates a calculation text in a JavaScript script engine. Each placeholder is first swapped
 * for a numeric conversion of a bound script variable. The result then becomes either a logical
 * expression's true or false text or a rounded decimal string.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行计算表达式
 */
public class MathExpressionUtil {

    private static final Logger log = LoggerFactory.getLogger(MathExpressionUtil.class);

    /**
     * 占位符(如${value})的值作为脚本变量按数值代入后计算；
     * 带逻辑表达式时返回真值或假值，否则返回按精度四舍五入的数值
     *
     * @param expression
     * @param parameters 占位符及其值
     * @return
     * @throws Exception
     */
    public static String exeMathExpression(MathExpression expression, Map<String, String> parameters) throws Exception {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        String expressionText = expression.getExpression();
        int parameterIndex = 0;
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // 值作为脚本变量传入，不拼入脚本文本
            String variableName = "parameter" + parameterIndex++;
            engine.put(variableName, parameter.getValue());
            // Every occurrence of the key is replaced: for "${temp}/10" with ${temp}=250 the
            // script becomes Number(parameter0)/10 and yields 25.
            expressionText = expressionText.replace(parameter.getKey(), "Number(" + variableName + ")");
        }
        log.debug("exeMathExpression expressionText={}", expressionText);
        Object result = engine.eval(expressionText);

        LogicalExpression logicalExpression = expression.getLogicalExpression();
        if (null != logicalExpression) {
            // Only a Boolean true result selects the true value; false or any non-boolean result
            // gives the false value.
            return Boolean.TRUE.equals(result) ? logicalExpression.getTrueValue() : logicalExpression.getFalseValue();
        }
        // Example: 2.245 with precision 2 rounds half up to 2.25; a non-numeric text such as NaN
        // makes the BigDecimal constructor throw.
        return new BigDecimal(String.valueOf(result)).setScale(expression.getPrecision(), RoundingMode.HALF_UP)
                .toPlainString();
    }
}
