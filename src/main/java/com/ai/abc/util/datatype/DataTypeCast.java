/*
 * Converts a value to the requested class, going through its text for number and boolean targets.
 */
package com.ai.abc.util.datatype;

import java.math.BigDecimal;

/**
 * 数据类型转换
 */
public class DataTypeCast {

    /**
     * @return 转换为to类型的值，转为String时取其文本，转为数值或布尔类型时按其文本转换
     */
    public static Object cast(Object value, Class<?> from, Class<?> to) {
        if (String.class.equals(to)) {
            return String.valueOf(value);
        }
        String text = String.valueOf(value);
        if (Integer.class.equals(to) || int.class.equals(to)) {
            // Going through BigDecimal accepts decimal text: "25.0" gives 25 and "25.7" also gives
            // 25, since the fraction is dropped.
            return new BigDecimal(text).intValue();
        } else if (Long.class.equals(to) || long.class.equals(to)) {
            return new BigDecimal(text).longValue();
        } else if (Double.class.equals(to) || double.class.equals(to)) {
            return Double.valueOf(text);
        } else if (Float.class.equals(to) || float.class.equals(to)) {
            return Float.valueOf(text);
        } else if (BigDecimal.class.equals(to)) {
            return new BigDecimal(text);
        } else if (Boolean.class.equals(to) || boolean.class.equals(to)) {
            // Any text other than "true", ignoring case, gives false.
            return Boolean.valueOf(text);
        }
        // Any other target requires the value to already be an instance of it.
        return to.cast(value);
    }
}
