package com.ai.abc.util.datatype;

/**
 * 数据类型转换
 */
public class DataTypeCast {

    /**
     * @return 转换为to类型的值，转为String时取其文本
     */
    public static Object cast(Object value, Class<?> from, Class<?> to) {
        if (String.class.equals(to)) {
            return String.valueOf(value);
        }
        return to.cast(value);
    }
}
