/*
 * Checked exception whose message names the key for which no segment is defined.
 */
package com.ai.abc.apimapping;

/**
 * 报文中的键名在规格中没有定义对应的段
 */
public class BinarySegmentNotDefinedException extends Exception {

    public BinarySegmentNotDefinedException(String keyName) {
        super("No segment is defined for key name: " + keyName);
    }
}
