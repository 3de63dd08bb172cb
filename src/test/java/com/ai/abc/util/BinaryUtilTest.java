/*
 * JUnit tests for BinaryUtil's conversions between hex, binary, decimal, ASCII and IEEE 754 float
 * bit patterns, mostly pairing a conversion with its inverse.
 */
package com.ai.abc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BinaryUtilTest {

    @Test
    void hexAndBinaryConvertBothWays() throws Exception {
        // Hex 1e is 30, and the width argument left-pads its bits to 8 digits.
        assertEquals("00011110", BinaryUtil.hexToBinary("1e", 8));
        assertEquals("1e", BinaryUtil.binaryToHex("00011110"));
        assertEquals("65535", BinaryUtil.hexToDecimal("ffff"));
        assertEquals("5", BinaryUtil.binaryToDecimal("0101"));
    }

    @Test
    void asciiConvertsBothWays() throws Exception {
        assertEquals("4142", BinaryUtil.asciiToHex("AB"));
        assertEquals("AB", BinaryUtil.hexToAscii("4142"));
        assertEquals("AB", BinaryUtil.binaryToAscii(BinaryUtil.asciiToBinary("AB")));
    }

    @Test
    void floatsAreReadFromTheirBitPattern() throws Exception {
        // Sign 0, exponent 0x83 = 131, so 2^4, times mantissa 1.875 gives 30.0.
        assertEquals("30.0", BinaryUtil.hexToFloat("41f00000"));
        // Sign 1, exponent 132 gives 2^5, and mantissa 1.03125 gives 33, so -33.0.
        assertEquals("-33.0", BinaryUtil.binaryToFloat("11000010000001000000000000000000"));
        assertEquals("11000010000001000000000000000000", BinaryUtil.floatToBinary("-33.0"));
    }
}
