package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

public interface CustomParseToBinary {

    /**
     * 将JSON中的值解析为段的二进制码
     *
     * @param definition 段或位段的定义
     * @param value JSON中的值
     */
    String parseToBinary(BinaryValue definition, String value);
}
