/*
 * Converts hex or binary-digit text into JSON strings according to a stored BinarySpec, and keeps
 * those specs in the metadata service by name. A conversion strips the head and tail, then walks
 * the body either as keyed records (key, length tag, value) or as positional segments in sorted
 * order. Each segment, or each of its bit segments, is turned into a field object by custom
 * parsing or type conversion, then by invalid-value matching, a math expression and a display-text
 * lookup. Math expressions can read fields already put into the same JSON object, so segment order
 * matters. hexToBinaryFile instead re-encodes hex records as binary digits and writes them to a
 * file.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.BinarySegmentNotDefinedException;
import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.exception.MetaDataDefinitionAlreadyExistException;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.MathExpressionUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BinaryToJsonConvert {
    private static final Logger log = LoggerFactory.getLogger(BinaryToJsonConvert.class);
    /**
     * Spec store keyed by spec name; every lookup casts the stored object to BinarySpec, so an
     * object of another type under that name fails with ClassCastException.
     */
    @Autowired
    private IAiMetaDataService aiMetaDataService;

    /**
     * A name can be created only once: any non-null stored object under the spec's name makes this
     * throw, whereas updateBinarySpec saves without that check.
     */
    public void createBinarySpec(String category, String subject, BinarySpec binarySpec) throws Exception {
        Object old = aiMetaDataService.getMetaDataObject(binarySpec.getName());
        if (null != old)
            throw new MetaDataDefinitionAlreadyExistException(binarySpec.getName());
        aiMetaDataService.saveMetaData(binarySpec.getName(), category, subject, binarySpec);
    }

    public void updateBinarySpec(String category, String subject, BinarySpec binarySpec) throws Exception {
        aiMetaDataService.saveMetaData(binarySpec.getName(), category, subject, binarySpec);
    }

    public void deleteBinarySpec(String binarySpecName) throws Exception {
        aiMetaDataService.deleteMetaData(binarySpecName);
    }

    /**
     * A null lookup result becomes MetaDataDefinitionNotFoundException before the text is split
     * into records.
     */
    public List<String> toJsonList(String binaryMetaDataSpecName, String binaryText) throws Exception {
        BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec)
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        return toJsonList(binarySpec, binaryText);
    }

    /**
     * Splits the text into records on the tail marker and converts each record separately, so the
     * list holds one JSON string per record, in input order.
     */
    public List<String> toJsonList(BinarySpec binarySpec, String binaryText) throws Exception {
        List<String> retList = new ArrayList<>();
        String tailName = StringUtils.defaultString(binarySpec.getTail());
        // For a Binary spec the tail is stored in hex, so it is widened to 4 binary digits per hex
        // digit before matching; a tail "0D" becomes the 8-digit "00001101".
        if (!tailName.isEmpty() && binarySpec.getBinaryType().equals(BinaryType.Binary))//尾部是16进制，二进制需转换一次
            tailName = BinaryUtil.hexToBinary(tailName, tailName.length() * 4);
        // String.split treats the tail as a regular expression and drops trailing empty pieces, so
        // text ending with the tail gives no empty last record; the pieces no longer carry the
        // tail, so removeTail leaves them unchanged.
        String[] binaryTextContents = tailName.isEmpty() ? new String[]{binaryText} : binaryText.split(tailName);
        if (null != binaryTextContents && binaryTextContents.length > 0) {
            for (String binaryTextContent : binaryTextContents) {
                retList.add(toJsonByText(binarySpec, binaryTextContent));
            }
        }
        return retList;
    }

    public String toJson(String binaryMetaDataSpecName, String binaryText) throws Exception {
        log.debug("toJson binaryMetaDataSpecName start.....");
        BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec)
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        return toJsonByText(binarySpec, binaryText);
    }

    public String toJson(BinarySpec binarySpec, String binaryText) throws Exception {
        log.debug("toJson binarySpec start.....");
        return toJsonByText(binarySpec, binaryText);
    }

    /**
     * Returns the text without its leading head; the head length is counted in hex digits, and a
     * missing length falls back to the length of the head string itself.
     */
    private String removeHead(BinarySpec binarySpec, String binaryText) {
        int headLength = binarySpec.getHeadLength();
        if (headLength <= 0) {//有时会忘了填头长度字段，但填写了头，这时就按头的长度计算
            String head = binarySpec.getHead();
            if (null != head && !head.isEmpty()) {
                headLength = head.length();
            }
        }
        if (headLength > 0) {
            // A head length of 4 hex digits removes 16 characters from binary-digit text but only
            // 4 from hex text.
            if (binarySpec.getBinaryType().equals(BinaryType.Binary))//二进制直接获取：确定二进制长度
                headLength = headLength * 4;
            // Throws StringIndexOutOfBoundsException when the text is shorter than the head.
            binaryText = binaryText.substring(headLength);
        }
        return binaryText;
    }

    /**
     * Removes the tail only when the text actually ends with it; otherwise the text is returned
     * unchanged.
     */
    private String removeTail(BinarySpec binarySpec, String binaryText) {
        String tailName = binarySpec.getTail();
        if (null != tailName && !tailName.isEmpty()) {
            if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {//尾部通常是16进制，二进制需转换一次
                tailName = BinaryUtil.hexToBinary(tailName, tailName.length() * 4);
            }
            if (binaryText.endsWith(tailName)) {
                int idx = binaryText.lastIndexOf(tailName);
                // An index of 0 means the whole text equals the tail, and in that case nothing is
                // removed.
                if (idx > 0) {
                    binaryText = binaryText.substring(0, idx);
                }
            }
        }
        return binaryText;
    }

    /**
     * Builds the lookup used to find a segment: by key name when the spec uses key names,
     * otherwise by its position "0", "1", ... in list order. A duplicate key name keeps only the
     * last segment that has it.
     */
    private Map<String, BinarySegment> segmentToMap(BinarySpec binarySpec) {
        Map<String, BinarySegment> segmentMap = new HashMap<>();
        for (BinarySegment segment : binarySpec.getSegments()) {
            if (binarySpec.isUseKeyName()) {
                String keyName = segment.getKeyName();
                if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    // Key names are written in hex, so for a Binary spec they are widened to
                    // keyNameLength*4 digits to match the key read from binary-digit input.
                    keyName = BinaryUtil.hexToBinary(keyName, binarySpec.getKeyNameLength() * 4);
                }
                segmentMap.put(keyName, segment);
            } else {
                // The map size before the put equals the index of the current segment, so
                // positions count from 0 without gaps.
                String keyName = String.valueOf(segmentMap.size());
                segmentMap.put(keyName, segment);
            }
        }
        return segmentMap;
    }


    /**
     * Walks the body with one read cursor (currentIdx) and fills one JSONObject; in keyed mode
     * each step reads key, length tag and value, and in positional mode each step reads the next
     * segment's value.
     */
    private String toJsonByText(BinarySpec binarySpec, String binaryText) throws Exception {
        log.debug("toJsonByText binarySpec start.....");
        binaryText = removeHead(binarySpec, binaryText);//去掉头
        binaryText = removeTail(binarySpec, binaryText);//去掉尾部
        JSONObject jsonObject = new JSONObject();
        List<BinarySegment> segments = binarySpec.getSegments();
        log.debug("toJsonByText segments={}", segments);
        if (null != segments && segments.size() > 0) {
            // Sorting must happen before segmentToMap, because positional keys follow list order
            // and expressions may only reference fields parsed earlier.
            Collections.sort(segments);//先要对段的顺序进行排序
            Map<String, BinarySegment> segmentMap = segmentToMap(binarySpec);
            int currentIdx = 0;
            int currentSegmentIdx = 0;//当使用健名时，该索引无效
            int lengthOfSegmentSize = 0;//当使用健名时，长度有效
            int keyNameLength = binarySpec.getKeyNameLength();
            boolean isUseKeyName = binarySpec.isUseKeyName();
            if (isUseKeyName) {
                // The length tag is only skipped, never read, and it stays 0 in positional mode,
                // so no characters are consumed for it there.
                lengthOfSegmentSize = binarySpec.getLengthOfSegSizeTag();
                if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    // Key and tag lengths are given in hex digits; for binary-digit text each
                    // becomes 4 characters.
                    keyNameLength = keyNameLength * 4;
                    lengthOfSegmentSize = lengthOfSegmentSize * 4;
                }
            }
            int totalTextLength = binaryText.length();
            int segmentSize = segmentMap.size();
            // Keyed mode runs until the cursor reaches the end of the text; positional mode runs
            // once per segment, whatever text remains.
            while (isContinue(isUseKeyName, currentIdx, totalTextLength, currentSegmentIdx, segmentSize)) {
                BinarySegment segment;
                if (binarySpec.isUseKeyName()) {
                    // A key that would run past the end means truncated data, so parsing stops and
                    // the fields read so far are returned.
                    if (currentIdx + keyNameLength > totalTextLength)//后面没有内容了，数据有问题
                        break;
                    String keyName = binaryText.substring(currentIdx, currentIdx + keyNameLength);
                    segment = segmentMap.get(keyName);
                    // The key is consumed even when it is unknown; the cursor then sits at the
                    // following length tag, and the next step reads its key from there.
                    currentIdx += keyName.length();
                } else {
                    segment = segmentMap.get(String.valueOf(currentSegmentIdx));
                }
                if (null != segment) {
                    // In positional mode this is an empty substring and the cursor does not move.
                    String lengthString = binaryText.substring(currentIdx, currentIdx + lengthOfSegmentSize);//目前不需要去解析用来定义段长度的值.
                    currentIdx += lengthString.length();
                    int size = segment.getSize();
                    if (binarySpec.getBinaryType().equals(BinaryType.Hex)) {
                        // Segment sizes are in bytes: a 2-byte segment spans 4 hex digits, or 16
                        // binary digits in the else branch.
                        size = size * 2;
                    } else {
                        size = size * 8;
                    }
                    int endIdx = currentIdx + size;
                    // A value that does not fit in the remaining text ends parsing without error,
                    // so a short record yields a partial JSON object.
                    if (currentIdx > totalTextLength || endIdx > totalTextLength)//后面没有内容了或是头尾划分有问题，数据有问题
                        break;
                    String segmentValue = binaryText.substring(currentIdx, endIdx);
                    if (null != segmentValue) {
                        parseSegment(binarySpec, segment, segmentValue, jsonObject);
                        currentIdx += segmentValue.length();
                    }
                }
                // Incremented on every step, including unknown keys, but read only in positional
                // mode.
                currentSegmentIdx++;
            }
        }
        return jsonObject.toString();
    }

    /**
     * Loop test for toJsonByText: keyed mode checks remaining text, positional mode checks the
     * count of processed segments.
     */
    private boolean isContinue(boolean useKeyName, int currentIdx, int totalTextLength, int currentSegmentIdx, int segmentSize) {
        if (useKeyName) {
            if (currentIdx < totalTextLength) {
                return true;
            }
        } else {
            if (currentSegmentIdx < segmentSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one or more field entries for a segment into jsonObject, either one per bit segment
     * or one for the whole segment; custom parsers take priority over built-in conversion.
     */
    private void parseSegment(BinarySpec binarySpec, BinarySegment segment, String segmentValue, JSONObject jsonObject) throws Exception {
        List<BitSegment> bitSegments = segment.getBitSegments();
        String stringValue = "";
        String fieldName = segment.getFieldName();
        log.debug("binaryToJsonConvert parseSegment bitSegments={}", bitSegments);
        if (null != bitSegments && bitSegments.size() > 0) {
            // Bit segments are taken left to right in sorted order, each starting where the
            // previous one ended, so their sizes must add up to no more than the value's length.
            Collections.sort(bitSegments);//先要对段的顺序进行排序
            String bitSegmentValue = segmentValue;
            // Only a Binary-typed segment in a Hex spec is widened to size*8 binary digits, so its
            // bit segment sizes count bits; otherwise sizes count characters of the value as read.
            if (binarySpec.getBinaryType().equals(BinaryType.Hex) && segment.getValueDataType().equals(ValueDataType.Binary)) {
                int segmentBitSize = segment.getSize() * 8;
                bitSegmentValue = BinaryUtil.hexToBinary(segmentValue, segmentBitSize);
            }
            int bitStartIdx = 0;
            for (BitSegment bitSegment : bitSegments) {
                int bitSize = bitSegment.getSize();
                int bitEndIdx = bitStartIdx + bitSize;
                // Throws StringIndexOutOfBoundsException when the bit sizes overrun the segment
                // value.
                String bitString = bitSegmentValue.substring(bitStartIdx, bitEndIdx);
                bitStartIdx = bitEndIdx;
                //构建Field名称和描述
                String bitFieldName = bitSegment.getFieldName();
                String bitDesc = bitSegment.getDescription();
                if (null == bitDesc || bitDesc.isEmpty()) {
                    // A bit segment without a description uses its field name instead.
                    bitDesc = bitSegment.getFieldName();
                }
                String segDesc = segment.getDescription();
                if (null != segDesc && !segDesc.isEmpty()) {
                    bitDesc = segDesc + "_" + bitDesc;
                }
                if (null != fieldName && !fieldName.isEmpty()) {
                    bitFieldName = fieldName + "_" + bitFieldName;
                }
                String displayValue = "";
                //自定义解析优先处理，再处理枚举值
                BinaryValue.CustomParseLanguage customParseLanguage = bitSegment.getCustomParseLanguage();
                if (null != customParseLanguage) {
                    JSONObject retValue;
                    // A Java parser needs a class name and JavaScript parsing needs script
                    // content; an empty one throws before any parsing.
                    if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
                        String customParseClassName = bitSegment.getCustomParseClassName();
                        if (null != customParseClassName && ! customParseClassName.isEmpty()) {
                            retValue = ExeCustomParseUtil.exeJavaCustomParse(customParseClassName, bitSegment, bitString);
                        } else
                            throw new Exception("自定义解析类名不能为空!");
                    } else {//JavaScript
                        String customParseJavaScriptContent = bitSegment.getCustomParseJSContent();
                        if (null != customParseJavaScriptContent && ! customParseJavaScriptContent.isEmpty()) {
                            retValue = ExeCustomParseUtil.exeJavaScriptCustomParse(customParseJavaScriptContent, bitSegment,
                                    bitString);
                        } else
                            throw new Exception("自定义解析JavaScript内容不能为空!");
                    }
                    // The custom result object is stored as the field's entry as it is, so it is
                    // not built by createFieldJsonObject.
                    if (null != retValue)
                        jsonObject.put(bitSegment.getFieldName(), retValue);
                } else {
                    stringValue = bitString;
                    //segment的dataType是Hex时，segmentValue是用16进制表示
                    if (segment.getValueDataType().name().equals(BinaryType.Hex.name())) {
                        if (bitSegment.getValueDataType().equals(ValueDataType.Decimal))//转Decimal
                        {
                            stringValue = BinaryUtil.hexToDecimal(stringValue);
                        } else if (bitSegment.getValueDataType().equals(ValueDataType.Ascii))//转Ascii
                        {
                            stringValue = BinaryUtil.hexToAscii(stringValue);
                        } else if (bitSegment.getValueDataType().equals(ValueDataType.Float))//Float
                        {
                            stringValue = BinaryUtil.hexToFloat(stringValue);
                        } else//包含Hex和Binary两种
                        {
                            if (bitSegment.getValueDataType().equals(ValueDataType.Binary))//16进制转二进制
                            {
                                int segmentBitSize = bitSegment.getSize();
                                // The padded width is the bit segment's size as given.
                                stringValue = BinaryUtil.hexToBinary(stringValue, segmentBitSize);
                            }
                            // Decimal is handled above, so binaryToString returns the text
                            // unchanged here, and Hex and Binary values keep their digits.
                            stringValue = binaryToString(bitSegment.getValueDataType(), stringValue);
                        }
                    }
                    //segment的dataType是Binary时，segmentValue是用二进制表示
                    else if (segment.getValueDataType().name().equals(BinaryType.Binary.name())) {
                        if (bitSegment.getValueDataType().equals(ValueDataType.Decimal))//转Decimal
                        {
                            stringValue = BinaryUtil.binaryToDecimal(stringValue);
                        } else if (bitSegment.getValueDataType().equals(ValueDataType.Ascii))//转Ascii
                        {
                            stringValue = BinaryUtil.binaryToAscii(stringValue);
                        } else if (bitSegment.getValueDataType().equals(ValueDataType.Float))//Float
                        {
                            stringValue = BinaryUtil.binaryToFloat(stringValue);
                        } else if (bitSegment.getValueDataType().equals(ValueDataType.Hex))//二进制转16进制
                        {
                            // Short results are padded to two digits and prefixed, so if
                            // binaryToHex returns "5" the value becomes "0x05".
                            stringValue = BinaryUtil.binaryToHex(stringValue);
                            if (stringValue.length() < 2)
                                stringValue = "0" + stringValue;
                            stringValue = "0x" + stringValue;
                        }
                    }
                    String invalidValue = bitSegment.getInvalidValue();
                    // The match is case-insensitive on the converted value, so "ff" matches an
                    // invalid value "FF"; the stored value then takes the spelling given in the
                    // spec.
                    if (null != invalidValue && !invalidValue.isEmpty() && invalidValue.equalsIgnoreCase(stringValue)) {
                        stringValue = invalidValue;
                        displayValue = invalidValue;
                        String invalidText = bitSegment.getInvalidText();
                        if (null != invalidText && !invalidText.isEmpty()) {
                            displayValue = invalidText;
                        }
                    } else {
                        //这部分逻辑不能提前，当接收到无效值时，针对有效值的计算是不准的
                        MathExpression expression = bitSegment.getMathExpression();
                        // The expression is applied before the display lookup, so the value-text
                        // map is keyed by calculated values here.
                        if (null != expression && null != expression.getExpression()
                                && !expression.getExpression().isEmpty()) {
                            stringValue = getValueFromExpression(jsonObject, bitSegment.getFieldName(), stringValue, expression);
                        }
                        displayValue = getDisplayValue(stringValue, bitSegment.getValueTextMap());
                    }
                    // Keyed by the bit segment's own field name, so a later bit segment with the
                    // same name replaces this entry.
                    jsonObject.put(bitSegment.getFieldName(), createFieldJsonObject(bitFieldName, bitDesc, stringValue, displayValue, bitSegment.getUnit()));
                }
            }
        } else {
            // Whole-segment path: the conversion depends on the spec's text type, not on the
            // segment's value data type.
            String displayValue = "";
            //自定义解析优先处理，再处理枚举值
            BinaryValue.CustomParseLanguage customParseLanguage = segment.getCustomParseLanguage();
            // Unlike the bit path, class name and script content are passed on without an
            // emptiness check.
            if (null != customParseLanguage) {
                JSONObject retValue;
                if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
                    retValue = ExeCustomParseUtil.exeJavaCustomParse(segment.getCustomParseClassName(), segment,
                            segmentValue);
                } else {//JavaScript
                    retValue = ExeCustomParseUtil.exeJavaScriptCustomParse(segment.getCustomParseJSContent(), segment,
                            segmentValue);
                }
                if (null != retValue)
                    jsonObject.put(segment.getFieldName(), retValue);
            } else {
                stringValue = segmentValue;
                if (binarySpec.getBinaryType().equals(BinaryType.Hex)) {
                    if (segment.getValueDataType().equals(ValueDataType.Decimal)) {
                        stringValue = BinaryUtil.hexToDecimal(stringValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Ascii)) {
                        stringValue = BinaryUtil.hexToAscii(stringValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Float))//Float
                    {
                        stringValue = BinaryUtil.hexToFloat(stringValue);
                    } else//包含Hex和Binary两种
                    {
                        if (segment.getValueDataType().equals(ValueDataType.Binary))//16进制转二进制
                        {
                            // Widened to size*8 binary digits, so a 1-byte value "0F" becomes
                            // "00001111".
                            int segmentBitSize = segment.getSize() * 8;
                            stringValue = BinaryUtil.hexToBinary(stringValue, segmentBitSize);
                        }
                        stringValue = binaryToString(segment.getValueDataType(), stringValue);
                    }
                } else if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
                    if (segment.getValueDataType().equals(ValueDataType.Decimal)) {
                        stringValue = BinaryUtil.binaryToDecimal(stringValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Ascii)) {
                        stringValue = BinaryUtil.binaryToAscii(stringValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Float)) {
                        stringValue = BinaryUtil.binaryToFloat(stringValue);
                    } else if (segment.getValueDataType().equals(ValueDataType.Hex))//二进制转16进制
                    {
                        stringValue = BinaryUtil.binaryToHex(stringValue);
                        if (stringValue.length() < 2)
                            stringValue = "0" + stringValue;
                        stringValue = "0x" + stringValue;
                    }
                }
                String invalidValue = segment.getInvalidValue();
                if (null != invalidValue && !invalidValue.isEmpty() && invalidValue.equalsIgnoreCase(stringValue)) {
                    stringValue = invalidValue;
                    displayValue = invalidValue;
                    String invalidText = segment.getInvalidText();
                    if (null != invalidText && !invalidText.isEmpty()) {
                        displayValue = invalidText;
                    }
                } else {
                    // Unlike the bit path, the display text is looked up on the converted value
                    // before the expression replaces it.
                    displayValue = getDisplayValue(stringValue, segment.getValueTextMap());
                    MathExpression expression = segment.getMathExpression();
                    if (null != expression && null != expression.getExpression() && !expression.getExpression().isEmpty()) {
                        stringValue = getValueFromExpression(jsonObject, segment.getFieldName(), stringValue, expression);
                    }
                }
                // Uses the segment's field name both as the JSON key and as the entry's "name".
                jsonObject.put(segment.getFieldName(), createFieldJsonObject(segment.getFieldName(),
                        segment.getDescription(), stringValue, displayValue, segment.getUnit()));
            }
        }
    }

    /**
     * Replaces each ${name} placeholder with a value: the current field's value for its own name,
     * otherwise the "value" of a field already present in jsonObject. Returns the evaluated
     * result, or the input value when evaluation gives null or empty.
     */
    private String getValueFromExpression(JSONObject jsonObject, String fieldName,
                                          String fieldValue, MathExpression expression) throws Exception {
        // Matches "${" followed by the shortest run of non-whitespace up to "}", so "${a}*${b}"
        // yields two placeholders.
        String patternString = "\\$\\{\\S*?}";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(expression.getExpression());
        Map<String, String> parameters = new HashMap<>();
        while (matcher.find()) {
            String paramName = matcher.group();
            String realParamName = paramName.replace("${", "").replace("}", "");
            // The current field is not in jsonObject yet, so its own name must be served from
            // fieldValue.
            if (realParamName.trim().equals(fieldName)) {
                parameters.put(paramName, fieldValue);
            } else {
                // A reference to a field not yet parsed, or to a custom-parsed entry without
                // "value", makes org.json throw JSONException.
                parameters.put(paramName, jsonObject.getJSONObject(realParamName).getString("value"));
            }
        }
        String calculatedValue = MathExpressionUtil.exeMathExpression(expression, parameters);
        if (null != calculatedValue && !calculatedValue.isEmpty()) {
            fieldValue = calculatedValue;
        }
        return fieldValue;
    }

    /**
     * Returns null when there is no map or no entry for the value, which makes
     * createFieldJsonObject leave out displayValue.
     */
    private String getDisplayValue(String value, Map<String, String> valueTextMap) throws Exception {
        String displayValue = null;
        if (null != valueTextMap && valueTextMap.size() > 0) {
            displayValue = valueTextMap.get(value);
        }
        return displayValue;
    }

    /**
     * Builds the per-field entry; displayValue and unit appear only when non-empty.
     */
    private JSONObject createFieldJsonObject(String fieldName, String description, String value, String displayValue, String unit)
            throws Exception {
        JSONObject valueObject = new JSONObject();
        valueObject.put("name", fieldName);
        valueObject.put("description", description);
        valueObject.put("value", value);
        if (null != displayValue && !displayValue.isEmpty())
            valueObject.put("displayValue", displayValue);
        if (null != unit && !unit.isEmpty()) {
            valueObject.put("unit", unit);
        }
        return valueObject;
    }

    private String binaryToString(ValueDataType dataType, String binaryText) throws Exception {
        if (dataType.equals(ValueDataType.Decimal))//转Decimal
        {//有符号数目前未作处理
            // Reads base-2 digits as a non-negative long, so "1010" gives "10"; non-binary
            // characters or more than 63 digits of value throw NumberFormatException.
            return String.valueOf(Long.parseLong(binaryText, 2));
        } else//其它情况未作处理
        {
            return binaryText;
        }
    }

    /**
     * Re-encodes hex input as binary-digit text record by record and writes the concatenation to
     * fileName, replacing any existing content.
     */
    public void hexToBinaryFile(String binaryMetaDataSpecName, String binaryText, String fileName) throws Exception {
        StringBuffer stringValue = new StringBuffer();
        BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
        if (null == binarySpec)
            throw new MetaDataDefinitionNotFoundException(binaryMetaDataSpecName);
        String tailName = StringUtils.defaultString(binarySpec.getTail());
        // Split on the tail as a regular expression, like toJsonList.
        String[] binaryTextContents = tailName.isEmpty() ? new String[]{binaryText} : binaryText.split(tailName);
        if (null != binaryTextContents && binaryTextContents.length > 0) {
            for (String binaryTextContent : binaryTextContents) {
                // The tail is appended to every piece, the last included, so hexToBinaryText can
                // strip it and emit it again as binary digits.
                stringValue.append(hexToBinaryText(binarySpec, binaryTextContent + tailName));
            }
        }
        // FileWriter uses the platform's default character set.
        BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
        writer.write(stringValue.toString());
        writer.close();
    }

    /**
     * Expects hex input and keyed records; the head, each key, length tag and value, and the tail
     * are all re-encoded in their original order, so the output keeps the record layout. Here
     * head, key and tag lengths count hex digits and are not widened.
     */
    private String hexToBinaryText(BinarySpec binarySpec, String binaryText) throws Exception {
        StringBuffer target = new StringBuffer();
        int headLength = binarySpec.getHeadLength();
        // The head is converted to headLength*4 binary digits and kept in the output rather than
        // dropped.
        if (headLength > 0) {
            String head = binaryText.substring(0, headLength);
            target.append(BinaryUtil.hexToBinary(head, headLength * 4));
            binaryText = binaryText.substring(headLength);
        }//头，尾去掉
        String tailName = binarySpec.getTail();
        String tail = "";
        // Without an idx > 0 check, text that equals the tail leaves an empty body.
        if (null != tailName && !tailName.isEmpty()) {//尾，都是16进制表示，直接去掉就可以了
            if (binaryText.endsWith(tailName)) {
                int idx = binaryText.lastIndexOf(tailName);
                tail = binaryText.substring(idx);
                binaryText = binaryText.substring(0, idx);
            }
        }
        Map<String, BinarySegment> segmentMap = segmentToMap(binarySpec);
        List<BinarySegment> segments = binarySpec.getSegments();
        if (null != segments && segments.size() > 0) {
            int currentIdx = 0;
            // Every step reads a key, so the spec's segments must be found by key name.
            while (currentIdx < binaryText.length()) {
                int keyNameLength = binarySpec.getKeyNameLength();
                int lengthOfSegmentSize = binarySpec.getLengthOfSegSizeTag();
                String keyName = binaryText.substring(currentIdx, currentIdx + keyNameLength);
                BinarySegment segment = segmentMap.get(keyName);
                // An unknown key stops the whole conversion, unlike toJsonByText, which skips it.
                if (null == segment) {
                    throw new BinarySegmentNotDefinedException(keyName);
                }
                currentIdx += keyName.length();
                String lengthString = binaryText.substring(currentIdx, currentIdx + lengthOfSegmentSize);//目前不需要去解析用来定义段长度的值.
                currentIdx += lengthString.length();
                // Key and tag are emitted before the value, matching their order in the input.
                target.append(BinaryUtil.hexToBinary(keyName, keyNameLength * 4));
                if (lengthOfSegmentSize > 0)
                    target.append(BinaryUtil.hexToBinary(lengthString, lengthOfSegmentSize * 4));
                // A 3-byte segment spans 6 hex digits.
                int size = segment.getSize() * 2;//16进制每字节2个字符
                String segmentValue = binaryText.substring(currentIdx, currentIdx + size);
                if (null != segmentValue) {
                    currentIdx += segmentValue.length();
                    // Each value byte becomes 8 binary digits, and left-padding with zeros keeps
                    // that width even when the conversion returns fewer digits.
                    segmentValue = BinaryUtil.hexToBinary(segmentValue, segment.getSize() * 8);//二进制每字节8位
                    int bitSize = segment.getSize() * 8;//因为对于二进制， 头或是尾部分段长度长度均是按字节来算，所以这里要补齐.
                    if (segmentValue.length() < bitSize)//要补齐
                    {
                        segmentValue = BinaryUtil.leftPadWithZero(segmentValue, bitSize);
                    }
                    target.append(segmentValue);
                }
            }
        }
        // The tail is re-encoded last, at 4 binary digits per hex digit.
        if (null != tail && !tail.isEmpty()) {
            target.append(BinaryUtil.hexToBinary(tail, tail.length() * 4));
        }
        return target.toString();
    }
}
