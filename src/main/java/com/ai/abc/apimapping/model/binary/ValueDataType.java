/*
 * Names the data types a segment or bit segment value is read as.
 */
package com.ai.abc.apimapping.model.binary;

/**
 * 段值的数据类型
 */
public enum ValueDataType {
    Binary, Hex, Decimal, Ascii, Float
}
