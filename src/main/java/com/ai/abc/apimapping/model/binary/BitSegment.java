package com.ai.abc.apimapping.model.binary;

/**
 * 段内的位段，size按位计算
 */
public class BitSegment extends BinaryValue {
}
