/*
 * Static helpers convert one value between bit strings, hex, decimal, GBK-encoded text and 32-bit
 * float bit patterns. Most conversions parse through BigInteger or Long, so results carry no
 * leading zeros unless a pad helper adds them. Compound conversions chain simpler ones, such as
 * binaryToAscii going through binaryToHex and then hexToAscii.
 */
package com.ai.abc.util;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

/**
 * 提供帮助类
 *
 */
public class BinaryUtil {

  
    /**
     * 把字节转换成二进制字符串
     * @param bytes
     * @return
     */
    public static String toBitString(byte[] bytes) {
        char[] bits = new char[8 * bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            byte byteval = bytes[i];
            // Each byte fills its own 8-character block starting at i*8. The mask climbs from the
            // lowest bit while j moves from the block's right end, so the most significant bit
            // comes first: 0x05 gives "00000101" and -1 gives "11111111".
            int bytei = i << 3;
            int mask = 0x1;
            for (int j = 7; j >= 0; j--) {
                int bitval = byteval & mask;
                if (bitval == 0) {
                    bits[bytei + j] = '0';
                } else {
                    bits[bytei + j] = '1';
                }
                mask <<= 1;
            }
        }
        return String.valueOf(bits);
    }

    /**
     * @param bitString 二进制字符串
     * @param type 解析时使用的进制(radix)，例如2，10等，参照Integer.parseInt
     * @return
     * @throws NumberFormatException 在转换异常时触发
     */
    public static Byte bitStringToByte(String bitString, int type) {
        // Throws NumberFormatException for values outside -128..127, so the 8-bit string
        // "10000000" parsed with radix 2 (128) fails.
        return Byte.parseByte(bitString, type);
    }

    /**
     * 十六进制字符串表示转换成二进制字符串表示
     *
     * @param hex
     * @param length
     *            指定二进制字符串的长度，高位补0
     * @return
     */
    public static String hexToBinary(String hex, int length) {

        // BigInteger drops leading zeros, so "0F" gives "1111" and length 8 pads it to "00001111";
        // a result already longer than length is left unchanged.
        return leftPadWith(hexToBinary(hex), "0", length);
    }

    /**
     * 十六进制字符串表示转换成二进制字符串表示
     *
     * @param hex
     * @return
     */
    public static String hexToBinary(String hex) {

        return new BigInteger(hex, 16).toString(2);
    }

    /**
     * 将十六进制字符串转换成十进制字符串
     *
     * @param hex
     * @return
     */
    public static String hexToDecimal(String hex) {

        return String.valueOf(Long.parseLong(hex, 16));
    }

    /**
     * 将十六进制字符串转换成浮点类型字符串
     *
     * @param hex
     * @return
     */
    public static String hexToFloat(String hex) {

        // intValue keeps only the low 32 bits, which are read as IEEE 754 single-precision bits:
        // "C2040000" gives "-33.0". Hex digits beyond the last eight are discarded.
        Long value = Long.parseLong(hex, 16);
        Float fValue = Float.intBitsToFloat(value.intValue());
        return String.valueOf(fValue);
    }

    /**
     * 将浮点字符串转换成十六进制浮点表示字符串
     */
    public static String floatToHex(String value) {
        // Produces Java's hexadecimal floating-point notation, such as "0x1.0p0" for "1", not the
        // raw bit pattern that hexToFloat reads.
        return Float.toHexString(Float.valueOf(value));
    }

    /**
     * 将浮点字符串转换成其位模式的二进制字符串（高位不补0）
     */
    public static String floatToBinary(String value) {
        int intBits = Float.floatToIntBits(Float.valueOf(value));
        // toBinaryString drops leading zeros, so positive values come out shorter than 32 digits;
        // 1.0 (bits 0x3F800000) gives 30 digits.
        return Integer.toBinaryString(intBits);
    }

    /**
     * 将十六进制字符串转换成ASCII编码的字符串表示，例如"33" 转换成"3"
     *
     * @param hex
     * @return
     * @throws Exception
     */
    public static String hexToAscii(String hex) throws Exception {

        // Each pair of hex digits becomes one byte, so an odd-length string throws. The decoded
        // text is then trimmed of surrounding whitespace and control characters.
        byte[] bytes = Hex.decodeHex(hex.toCharArray());
        return new String(bytes, "GBK").trim();
    }

    /**
     * 将ASCII编码的字符串表示转换成十六进制字符串，例如"3"转换成"33"
     *
     * @param value
     * @return
     * @throws Exception
     */
    public static String asciiToHex(String value) throws Exception {

        byte[] bytes = value.getBytes("GBK");
        return Hex.encodeHexString(bytes);
    }

    /**
     * 将ASCII编码的字符串表示转换成二进制字符串，例如"3"转换成"110011"
     *
     * @param value
     * @return
     * @throws Exception
     */
    public static String asciiToBinary(String value) throws Exception {

        String hexStr = asciiToHex(value);
        // The leading zeros of the first byte are lost, so "3" (hex "33") gives the six digits
        // "110011".
        return hexToBinary(hexStr);
    }

    /**
     * 将二进制字符串表示转换成十进制字符串
     *
     * @param binaryValue
     * @return
     */
    public static String binaryToDecimal(String binaryValue) {

        return String.valueOf(Long.parseLong(binaryValue, 2));
    }

    /**
     * 将二进制字符串表示转换成ASCII编码字符串，例如"00110011"转换成"3"
     *
     * @param binaryValue
     * @return
     * @throws Exception
     */
    public static String binaryToAscii(String binaryValue) throws Exception {

        // binaryToHex drops leading zero nibbles. When the first byte is between 0x01 and 0x0F the
        // hex string has odd length and hexToAscii throws; a leading 0x00 byte disappears
        // entirely.
        String hexString = binaryToHex(binaryValue);
        return hexToAscii(hexString);
    }

    /**
     * 将二进制字符串转成32位浮点表示，如"11000010000001000000000000000000"转换成"-33.0"
     *
     * @param binaryValue
     * @return
     * @throws Exception
     */
    public static String binaryToFloat(String binaryValue) throws Exception {

        String hexString = binaryToHex(binaryValue);
        return hexToFloat(hexString);
    }

    /**
     * 将二进制字符串表示转换成十六进制字符串
     *
     * @param binaryString
     * @return
     */
    public static String binaryToHex(String binaryString) {

        return new BigInteger(binaryString, 2).toString(16);
    }

    /**
     * 对某个字符串左填充0
     *
     * @param value
     *            原始字符串
     * @param total
     *            填充后的字符串长度
     * @return
     */
    public static String leftPadWithZero(String value, int total) {

        return StringUtils.leftPad(value, total, "0");
    }

    /**
     * 对某个字符串左填充指定字符串
     *
     */
    public static String leftPadWith(String value, String symbol, int total) {

        return StringUtils.leftPad(value, total, symbol);
    }

    /**
     * 对某个字符串右填充指定字符串
     *
     */
    public static String rightPadWith(String value, String symbol, int total) {

        return StringUtils.rightPad(value, total, symbol);
    }
}
