/*
 * Two constants; their exact spellings, Binary and Hex, are what valueOf accepts.
 */
package com.ai.abc.apimapping.model.binary;

/**
 * 报文的表示方式：十六进制或二进制字符串
 */
public enum BinaryType {
    Binary, Hex
}
