/*
 * Exercises binary-to-JSON and JSON-to-binary conversion against specifications built in code.
 * hexSpec describes a positional hex telegram with head, tail, scaled, text, float, display-mapped
 * and invalid-valued fields. keyedSpec describes telegrams in which each segment is introduced by
 * a key name and a size tag. Specs are either registered through createBinarySpec and referenced
 * by name, or passed directly. Most tests convert in both directions and expect the original
 * telegram back, so both converters must agree on widths, padding, keys and tags.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.apimapping.BinarySegmentNotDefinedException;
import com.ai.abc.apimapping.ParseClassNotImplInterfaceException;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.util.CustomParse;
import com.ai.abc.util.CustomParseToBinary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BinaryConvertTest {

    // head "00", temp 250, name "ABC", ratio 30.0, state 1, level invalid, tail
    private static final String HEX_TELEGRAM = "00" + "00fa" + "414243" + "41f00000" + "01" + "ffff" + "0d0a";
    /**
     * temp 250 through ${temp}/10 at precision 1 gives 25.0; state 1 gains its mapped text; level
     * ffff equals the invalid value 65535, so it shows the invalid text.
     */
    private static final String HEX_JSON = """
            {"temp": {"name": "temp", "value": "25.0", "unit": "C"}, "name": {"name": "name", "value": "ABC"},
             "ratio": {"name": "ratio", "value": "30.0"}, "state": {"name": "state", "value": "1", "displayValue": "on"},
             "level": {"name": "level", "value": "65535", "displayValue": "n/a"}}""";
    // head, key 01 with length tag and hex value 0x1e, key 03 with length tag and 5, tail
    private static final String BINARY_TELEGRAM = "00000000" + "00000001" + "00000001" + "00011110"
            + "00000011" + "00000001" + "00000101" + "0000110100001010";

    @Autowired
    private BinaryToJsonConvert binaryToJsonConvert;

    @Autowired
    private JsonToBinaryConvert jsonToBinaryConvert;

    /**
     * Fills the fields shared by segments and bit segments and returns the same object, so it can
     * be used inline.
     */
    private static <T extends BinaryValue> T value(T value, String fieldName, int startPosition, int size, ValueDataType type) {
        value.setFieldName(fieldName);
        value.setStartPosition(startPosition);
        value.setSize(size);
        value.setValueDataType(type);
        return value;
    }

    private static BinarySegment segment(String fieldName, int startPosition, int size, ValueDataType type) {
        return value(new BinarySegment(), fieldName, startPosition, size, type);
    }

    private static MathExpression expression(String text, int precision) {
        MathExpression expression = new MathExpression();
        expression.setExpression(text);
        expression.setPrecision(precision);
        return expression;
    }

    /**
     * The varargs go into an ArrayList rather than a fixed List.of, so the list handed to the spec
     * can grow.
     */
    private static BinarySpec spec(String name, BinaryType type, BinarySegment... segments) {
        BinarySpec spec = new BinarySpec();
        spec.setName(name);
        spec.setBinaryType(type);
        spec.setSegments(new ArrayList<>(List.of(segments)));
        return spec;
    }

    private static BinarySpec hexSpec(String name) {
        BinarySegment temp = segment("temp", 1, 2, ValueDataType.Decimal);
        temp.setUnit("C");
        temp.setMathExpression(expression("${temp}/10", 1));
        // The reverse expression undoes the scaling on writing: 25.0*10 at precision 0 gives 250,
        // which encodes back to 00fa.
        temp.setToBinaryMathExpression(expression("${value}*10", 0));
        BinarySegment state = segment("state", 5, 1, ValueDataType.Decimal);
        state.getValueTextMap().put("1", "on");
        BinarySegment level = segment("level", 6, 2, ValueDataType.Decimal);
        level.setInvalidValue("65535");
        level.setInvalidText("n/a");
        // level is listed first but has startPosition 6 and follows state in the telegram, so the
        // expected output depends on positions, not list order.
        BinarySpec spec = spec(name, BinaryType.Hex, level, temp, segment("name", 2, 3, ValueDataType.Ascii),
                segment("ratio", 3, 4, ValueDataType.Float), state);
        spec.setHeadLength(2);
        spec.setTail("0d0a");
        return spec;
    }

    private static BinarySpec keyedSpec(String name, BinaryType type) {
        BinarySegment id = segment("id", 1, 1, ValueDataType.Hex);
        id.setKeyName("01");
        BinarySegment count = segment("count", 3, 1, ValueDataType.Decimal);
        count.setKeyName("03");
        BinarySegment flags = segment("flags", 2, 1, ValueDataType.Binary);
        flags.setKeyName("02");
        // Bit positions count from the left: hi at position 1 takes the first four bits of flags,
        // and lo at position 2 takes the next four.
        flags.getBitSegments().add(value(new BitSegment(), "lo", 2, 4, ValueDataType.Decimal));
        flags.getBitSegments().add(value(new BitSegment(), "hi", 1, 4, ValueDataType.Decimal));
        BinarySpec spec = spec(name, type, id, flags, count);
        spec.setHeadLength(2);
        // With key names on, segments are found by their key rather than by position, so a
        // telegram may leave some out, as BINARY_TELEGRAM leaves out flags.
        spec.setUseKeyName(true);
        spec.setKeyNameLength(2);
        spec.setLengthOfSegSizeTag(2);
        spec.setTail("0d0a");
        return spec;
    }

    private static void assertJson(String expected, String actual) {
        assertTrue(new JSONObject(expected).similar(new JSONObject(actual)), actual);
    }

    @Test
    void hexTelegramToJsonByNameAndBySpec() throws Exception {
        // The first call uses the spec registered by name and the second the same layout passed
        // directly; an unregistered name throws.
        binaryToJsonConvert.createBinarySpec("api convert", "binary", hexSpec("hex"));
        assertJson(HEX_JSON, binaryToJsonConvert.toJson("hex", HEX_TELEGRAM));
        assertJson(HEX_JSON, binaryToJsonConvert.toJson(hexSpec("other"), HEX_TELEGRAM));
        assertThrows(MetaDataDefinitionNotFoundException.class, () -> binaryToJsonConvert.toJson("unknown", HEX_TELEGRAM));
    }

    @Test
    void binaryTelegramWithKeyNamesAndBitSegmentsToJson() throws Exception {
        // Inserts key 02 with size 1 and value 00110101 ahead of key 03; the bit segments split
        // that value into 0011 and 0101.
        String withFlags = BINARY_TELEGRAM.replace("00000011", "00000010" + "00000001" + "00110101" + "00000011");
        // Bit segments appear as members named by bit name, with name set to segment_bit and
        // description to the bit name, while flags gets no member. id, a Hex value, is shown with
        // a 0x prefix.
        assertJson("""
                {"id": {"name": "id", "value": "0x1e"}, "count": {"name": "count", "value": "5"},
                 "hi": {"name": "flags_hi", "description": "hi", "value": "3"},
                 "lo": {"name": "flags_lo", "description": "lo", "value": "5"}}""",
                binaryToJsonConvert.toJson(keyedSpec("keyed", BinaryType.Binary), withFlags));
    }

    @Test
    void telegramsSplitAtTheTail() throws Exception {
        // Two telegrams back to back are split at each 0d0a tail, giving two results.
        List<String> jsons = binaryToJsonConvert.toJsonList(hexSpec("list"), HEX_TELEGRAM + HEX_TELEGRAM);
        assertEquals(2, jsons.size());
        assertJson(HEX_JSON, jsons.get(1));

        BinarySpec withoutTail = hexSpec("noTail");
        withoutTail.setTail(null);
        // Without a tail, the whole input is one telegram.
        jsons = binaryToJsonConvert.toJsonList(withoutTail, HEX_TELEGRAM.replace("0d0a", ""));
        assertEquals(1, jsons.size());
        assertJson(HEX_JSON, jsons.get(0));

        assertEquals(2, binaryToJsonConvert.toJsonList(keyedSpec("keyedList", BinaryType.Binary), BINARY_TELEGRAM + BINARY_TELEGRAM).size());
    }

    @Test
    void hexToBinaryFileWritesTheBitStringForm(@TempDir Path dir) throws Exception {
        binaryToJsonConvert.createBinarySpec("api convert", "binary", keyedSpec("keyedHex", BinaryType.Hex));
        Path file = dir.resolve("telegram.txt");
        // Hex 00 01 01 1e 03 01 05 0d0a holds the same head, keyed values and tail as
        // BINARY_TELEGRAM, so the file receives that bit string.
        binaryToJsonConvert.hexToBinaryFile("keyedHex", "00" + "01011e" + "030105" + "0d0a", file.toString());
        assertEquals(BINARY_TELEGRAM, Files.readString(file));

        // Key 09 is not defined in the spec, so the conversion throws.
        assertThrows(BinarySegmentNotDefinedException.class,
                () -> binaryToJsonConvert.hexToBinaryFile("keyedHex", "00" + "09011e" + "0d0a", file.toString()));

        BinarySpec withoutTailAndTag = keyedSpec("keyedHexBare", BinaryType.Hex);
        withoutTailAndTag.setTail(null);
        // A size tag length of 0 and no tail leave only keys and values, with each value following
        // its key directly.
        withoutTailAndTag.setLengthOfSegSizeTag(0);
        binaryToJsonConvert.createBinarySpec("api convert", "binary", withoutTailAndTag);
        binaryToJsonConvert.hexToBinaryFile("keyedHexBare", "00" + "011e" + "0305", file.toString());
        assertEquals("00000000" + "00000001" + "00011110" + "00000011" + "00000101", Files.readString(file));
    }

    @Test
    void jsonBackToTheSameTelegram() throws Exception {
        binaryToJsonConvert.createBinarySpec("api convert", "binary", hexSpec("hexBack"));
        // Writing back from HEX_JSON must reproduce the whole telegram, head and tail included.
        assertEquals(HEX_TELEGRAM, jsonToBinaryConvert.toBinary("hexBack", HEX_JSON));

        BinarySpec binarySpec = keyedSpec("keyedBack", BinaryType.Binary);
        // The JSON read from BINARY_TELEGRAM is fed back, closing the round trip in the Binary
        // form.
        String json = binaryToJsonConvert.toJson(binarySpec, BINARY_TELEGRAM);
        assertEquals(BINARY_TELEGRAM, jsonToBinaryConvert.toBinary(binarySpec, json));
    }

    @Test
    void keyedSegmentsCarryTheirSizeTag() throws Exception {
        BinarySpec hexSpec = keyedSpec("keyedHexBack", BinaryType.Hex);
        String hexTelegram = "00" + "01011e" + "030105" + "0d0a";
        // In hex form the size tag 01 is written back in front of each keyed value.
        assertEquals(hexTelegram, jsonToBinaryConvert.toBinary(hexSpec, binaryToJsonConvert.toJson(hexSpec, hexTelegram)));

        BinarySpec binarySpec = keyedSpec("keyedText", BinaryType.Binary);
        BinarySegment text = segment("text", 4, 10, ValueDataType.Ascii);
        text.setKeyName("04");
        binarySpec.getSegments().add(text);
        // Only text is given, so the other keyed segments are left out and text follows the head
        // directly.
        String telegram = jsonToBinaryConvert.toBinary(binarySpec, "{\"text\": {\"value\": \"ABCDEFGHIJ\"}}");
        // Head, then key 04 as 00000100, then size 10 as 00001010, the length of the ten-character
        // value.
        assertEquals("00000000" + "00000100" + "00001010", telegram.substring(0, 24));
        assertEquals("ABCDEFGHIJ", new JSONObject(binaryToJsonConvert.toJson(binarySpec, telegram)).getJSONObject("text").getString("value"));
    }

    @Test
    void hexSpecValuesKeepTheirWidth() throws Exception {
        // A Hex spec without head, tail or keys: id spans four bytes and bits one byte.
        BinarySpec hexSpec = spec("wide", BinaryType.Hex, segment("id", 1, 4, ValueDataType.Hex), segment("bits", 2, 1, ValueDataType.Binary));
        String json = binaryToJsonConvert.toJson(hexSpec, "ffffffff" + "05");
        // A Binary-typed value read from a hex telegram is shown as eight binary digits, so 05
        // becomes 00000101; it encodes back to 05, and ffffffff keeps its full width.
        assertEquals("00000101", new JSONObject(json).getJSONObject("bits").getString("value"));
        assertEquals("ffffffff" + "05", jsonToBinaryConvert.toBinary(hexSpec, json));
    }

    @Test
    void expressionsNameOtherFieldsAndGiveTruthValues() throws Exception {
        BinarySegment sum = segment("sum", 2, 1, ValueDataType.Decimal);
        sum.setMathExpression(expression("(${sum} + ${base}) / 4", 2));
        BinarySegment alarm = segment("alarm", 3, 1, ValueDataType.Decimal);
        alarm.setMathExpression(expression("${alarm} > 1", 0));
        alarm.getMathExpression().setLogicalExpression(new LogicalExpression());
        alarm.getMathExpression().getLogicalExpression().setTrueValue("high");
        alarm.getMathExpression().getLogicalExpression().setFalseValue("low");
        // base 04, sum 05, alarm 01: ${base} in sum's expression takes the value of the base
        // field.
        String json = binaryToJsonConvert.toJson(spec("expr", BinaryType.Hex,
                segment("base", 1, 1, ValueDataType.Decimal), sum, alarm), "04" + "05" + "01");
        // (5 + 4) / 4 = 2.25 at precision 2; 1 > 1 is false, so alarm shows its false value, low.
        assertEquals("2.25", new JSONObject(json).getJSONObject("sum").getString("value"));
        assertEquals("low", new JSONObject(json).getJSONObject("alarm").getString("value"));
    }

    /**
     * One class serves both directions: parse upper-cases the raw hex text into name and value,
     * and parseToBinary lower-cases it back.
     */
    public static class UpperCaseParse implements CustomParse, CustomParseToBinary {
        public JSONObject parse(BinaryValue definition, String value) {
            return new JSONObject().put("name", definition.getFieldName()).put("value", value.toUpperCase());
        }

        public String parseToBinary(BinaryValue definition, String value) {
            return value.toLowerCase();
        }
    }

    @Test
    void customParsersInJavaAndJavaScript() throws Exception {
        BinarySegment java = segment("java", 1, 2, ValueDataType.Hex);
        java.setCustomParseLanguage(BinaryValue.CustomParseLanguage.JAVA);
        java.setCustomParseClassName(UpperCaseParse.class.getName());
        java.setCustomParseToBinaryClassName(UpperCaseParse.class.getName());
        BinarySegment script = segment("script", 2, 2, ValueDataType.Hex);
        script.setCustomParseLanguage(BinaryValue.CustomParseLanguage.JAVASCRIPT);
        // The script defines a function named parse for both directions; it returns JSON text on
        // the way in and hex text on the way out.
        script.setCustomParseJSContent("function parse(definition, value) {"
                + " return JSON.stringify({name: definition.getFieldName(), value: value.toUpperCase()}); }");
        script.setCustomParseToBinaryJSContent("function parse(definition, value) { return value.toLowerCase(); }");
        BinarySpec spec = spec("custom", BinaryType.Hex, java, script);

        // Each segment is two bytes, so abcd goes to java and ef01 to script.
        String json = binaryToJsonConvert.toJson(spec, "abcdef01");
        assertJson("{\"java\": {\"name\": \"java\", \"value\": \"ABCD\"}, \"script\": {\"name\": \"script\", \"value\": \"EF01\"}}", json);
        assertEquals("abcdef01", jsonToBinaryConvert.toBinary(spec, json));

        // Pointing the java segment at String, which implements neither parse interface, makes the
        // next conversion fail.
        java.setCustomParseClassName(String.class.getName());
        assertThrows(ParseClassNotImplInterfaceException.class, () -> binaryToJsonConvert.toJson(spec, "abcdef01"));
    }

    @Test
    void valuesArePaddedByPadStyleAndSymbol() throws Exception {
        BinarySegment left = segment("left", 1, 2, ValueDataType.Decimal);
        BinarySegment right = segment("right", 2, 3, ValueDataType.Ascii);
        right.setPadStyle(BinaryValue.PadStyle.RIGHT);
        right.setPadSymbol("20");
        // left is Decimal 15, padded on the left with zeros to two bytes as 000f; right is AB,
        // 4142, padded on the right with the symbol 20 to three bytes.
        assertEquals("000f" + "414220", jsonToBinaryConvert.toBinary(spec("pad", BinaryType.Hex, left, right),
                "{\"left\": {\"value\": \"15\"}, \"right\": {\"value\": \"AB\"}}"));
    }
}
