/*
 * Tests for MathExpressionUtil.exeMathExpression. Placeholder keys in the map are replaced in the
 * expression text, and the numeric result is rounded half-up to the given precision. When a
 * LogicalExpression is attached, the condition's truth picks its true or false string instead.
 */
package com.ai.abc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MathExpressionUtilTest {

    /**
     * Builds an expression with only text and precision set, so no logical branch applies.
     */
    private static MathExpression expression(String text, int precision) {
        MathExpression expression = new MathExpression();
        expression.setExpression(text);
        expression.setPrecision(precision);
        return expression;
    }

    @Test
    void resultIsRoundedHalfUpToThePrecision() throws Exception {
        Map<String, String> parameters = Map.of("${value}", "5");
        // 5/2 = 2.5 rounds half-up to 3 at precision 0.
        assertEquals("3", MathExpressionUtil.exeMathExpression(expression("${value}/2", 0), parameters));
        // 5/8 = 0.625 rounds half-up to 0.63.
        assertEquals("0.63", MathExpressionUtil.exeMathExpression(expression("${value}/8", 2), parameters));
        // Precision also pads with trailing zeros.
        assertEquals("5.000", MathExpressionUtil.exeMathExpression(expression("${value}", 3), parameters));
        // A negative substituted value still gives 10 - (-5) = 15.
        assertEquals("15", MathExpressionUtil.exeMathExpression(expression("10-${value}", 0), Map.of("${value}", "-5")));
    }

    @Test
    void logicalExpressionGivesTrueOrFalseValue() throws Exception {
        MathExpression expression = expression("${value} > 4 && ${value} < 6", 0);
        expression.setLogicalExpression(new LogicalExpression());
        expression.getLogicalExpression().setTrueValue("in range");
        expression.getLogicalExpression().setFalseValue("out of range");
        assertEquals("in range", MathExpressionUtil.exeMathExpression(expression, Map.of("${value}", "5")));
        // 7 fails the < 6 bound, so the false string is returned.
        assertEquals("out of range", MathExpressionUtil.exeMathExpression(expression, Map.of("${value}", "7")));
    }
}
