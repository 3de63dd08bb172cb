/*
 * Serializes a JSON object into a hex or bit string laid out by a BinarySpec: an optional head,
 * then each segment in sorted order, then an optional tail. Each input field is read from the
 * "value" string of a nested JSON object. That string is converted by custom Java or JavaScript
 * code, or by an optional math expression followed by the built-in type conversion, and is then
 * padded to the segment's byte size. Segments made of bit fields are built bit by bit, joined, and
 * then padded as one segment. The spec's BinaryType decides whether every piece, including key
 * names and size tags, is written as hex digits or as bits.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.MathExpressionUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 
 * JsonToBinaryConvert
 * 
 * 将json字符串转换为二进制格式字符串
 *
 */

@Service
public class JsonToBinaryConvert {

	private static final Logger log = LoggerFactory.getLogger(JsonToBinaryConvert.class);
	
	@Autowired
	private IAiMetaDataService aiMetaDataService;

	
	/**
	 * Looks the spec up by name through the metadata service and delegates to the next method. The
	 * stored object must be a BinarySpec, or the cast throws.
	 */
	public String toBinary(String binaryMetaDataSpecName, String jsonString) throws Exception {
		log.debug("JsonToBinaryConvert toBinary binaryMetaDataSpecName start.....");
		BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
		return toBinary(binarySpec, jsonString);
	}
	
	
	public String toBinary(BinarySpec binarySpec, String jsonString) throws Exception {
		log.debug("JsonToBinaryConvert toBinary binarySpec start.....");
		StringBuilder retBuff = new StringBuilder();
		
		
		String head = binarySpec.getHead();
		// With no literal head, a head of headLength characters is built by zero-padding an empty
		// string. A length of zero or less means no head is written at all.
		if (null == head || head.isEmpty()) {
			int cHeadLength = binarySpec.getHeadLength();
			if (cHeadLength > 0) {
				head = BinaryUtil.leftPadWithZero("", cHeadLength);
			}
		}
		
		if (null != head && !head.isEmpty()) {
			int headLength = head.length();
			// Head text is given in hex. For bit output each hex digit becomes four bits, so a
			// two-character head such as "AB" is written as eight bits.
			if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
				head = BinaryUtil.hexToBinary(head, headLength * 4);
			}
			
			retBuff.append(head);
		}
		
		// Each field the spec refers to must map to a JSON object holding a "value" string. Fields
		// absent from the input are skipped silently rather than reported.
		JSONObject inputJson = new JSONObject(jsonString);
		
		List<BinarySegment> segments = binarySpec.getSegments();
		log.debug("JsonToBinaryConvert toBinary segments=", segments);
		if (null != segments && segments.size() > 0) {
			// Sorting is done in place by the segments' natural order, so the spec's own list is
			// reordered. The output order does not depend on the order in which the spec listed
			// the segments.
			Collections.sort(segments);
			for (BinarySegment segment : segments) {
				String segmentValue = "";
				List<BitSegment> bitSegments = segment.getBitSegments();
				log.debug("JsonToBinaryConvert toBinary bitSegments=", bitSegments);
				if (null != bitSegments && bitSegments.size()>0) {
					// Bit fields are sorted in place the same way before their values are
					// collected.
					Collections.sort(bitSegments);
					ArrayList<String> bitValueList = new ArrayList<String>();
					for (BitSegment bitSegment : bitSegments) {
						String fieldName = bitSegment.getFieldName();
						if (!inputJson.has(fieldName)) {
							continue;
						}
						
						
						String value = ((JSONObject) inputJson.get(fieldName)).getString("value");
						
						// Bit fields are always converted as bits, whatever the spec type, and
						// their size counts bits. For example, a Decimal 3-bit field with value
						// "2" becomes "10" and is then left-padded to "010".
						String bitSerialValue = parseSegment(BinaryType.Binary, bitSegment, value);
						
						if (bitSerialValue.length() < bitSegment.getSize()) {
							bitSerialValue = BinaryUtil.leftPadWithZero(bitSerialValue, bitSegment.getSize());
						}
						
						bitValueList.add(bitSerialValue);
					}
					
					// If none of the bit fields appear in the input, the whole segment is left
					// out, including its key name and size tag.
					if (bitValueList.isEmpty()) {
						continue;
					}
					
					// bit segments are joined in reverse order, the last one ends up in front
					String bitValueString = "";
					for (int i=bitValueList.size()-1; i>=0; i--) {
						bitValueString += bitValueList.get(i);
					}
					
					// Joined bits become hex digits only when the segment declares Binary data and
					// the spec writes hex. Otherwise the bits are padded as they are.
					if (segment.getValueDataType().equals(ValueDataType.Binary) && binarySpec.getBinaryType().equals(BinaryType.Hex)) {
						bitValueString = BinaryUtil.binaryToHex(bitValueString);
					}
					segmentValue = padValue(binarySpec.getBinaryType(), segment, bitValueString);
					
				} else {
					if (!inputJson.has(segment.getFieldName())) {
						continue;
					}
					
					String value = ((JSONObject) inputJson.get(segment.getFieldName())).getString("value");
					
					segmentValue = parseSegment(binarySpec.getBinaryType(), segment, value);
					segmentValue = padValue(binarySpec.getBinaryType(), segment, segmentValue);
				}
				
				// The key name and size tag are written just before the segment value, and only
				// for segments that produced a value.
				if (binarySpec.isUseKeyName()) {
					String keyName = segment.getKeyName();
					int keyNameLength  = binarySpec.getKeyNameLength();
					
					if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
						keyNameLength = keyNameLength*4;
						// The key name is hex text, widened to keyNameLength*4 bits for bit
						// output.
						keyName = BinaryUtil.hexToBinary(keyName, keyNameLength);
					}
					if (null != keyName && !keyName.trim().isEmpty()) {
						retBuff.append(keyName);
					}
					
					int lengthOfSegSizeTag = binarySpec.getLengthOfSegSizeTag();
					// The size tag holds the segment's byte size in hex. With size 10 and a tag
					// length of 2 it is "0a" for hex output, or that value written as 8 bits for
					// bit output.
					if (lengthOfSegSizeTag > 0) {
						int segmentLength = segment.getSize();
						if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
							lengthOfSegSizeTag = lengthOfSegSizeTag*4;
							String strLengthOfSegSizeTag = BinaryUtil.hexToBinary(Integer.toHexString(segmentLength), lengthOfSegSizeTag);
							retBuff.append(strLengthOfSegSizeTag);
						} else {
							retBuff.append(BinaryUtil.leftPadWithZero(Integer.toHexString(segmentLength), lengthOfSegSizeTag));
						}
					}
				}
				
				retBuff.append(segmentValue);
			}
		}
		
		// Like the head, the tail is hex text expanded to four bits per digit for bit output.
		// Unlike the head, it has no length-only default.
		String tail = binarySpec.getTail();
		if (null != tail && !tail.isEmpty()) {
			int tailLength = tail.length();
			if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
				tail = BinaryUtil.hexToBinary(tail, tailLength*4);
			}
			
			retBuff.append(tail);
		}
		
		return retBuff.toString();
	}
	
	/**
	 * Custom code takes precedence: once a Java class or JavaScript body runs, its result is
	 * returned unchanged. In that case the math expression and the built-in conversion are both
	 * bypassed.
	 */
	private String parseSegment(BinaryType binaryType, BinaryValue segment, String value) throws Exception {
		log.debug("JsonToBinaryConvert parseSegment start.....");
		BinaryValue.CustomParseLanguage customParseLanguage = segment.getCustomParseLanguage();
		
		String retValue = null;
		boolean customParsed = false;
		log.debug("JsonToBinaryConvert parseSegment customParseLanguage=", customParseLanguage);
		if (null != customParseLanguage) {
			// JAVA selects a named class, and any other language value uses the JavaScript body.
			// An empty class name or body falls through to the default path.
			if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
				String className = segment.getCustomParseToBinaryClassName();
				if (null != className && !className.isEmpty()) {
					retValue = ExeCustomParseUtil.exeJavaCustomParseToBinary(className, segment, value);
					customParsed = true;
				}
			} else  {
				String jsContent = segment.getCustomParseToBinaryJSContent();
				log.debug("JsonToBinaryConvert parseSegment jsContent=", jsContent);
				if (null != jsContent && !jsContent.isEmpty()) {
					retValue = ExeCustomParseUtil.exeJavaScriptCustomParseToBinary(jsContent, segment, value);
					log.debug("JsonToBinaryConvert parseSegment retValue=", retValue);
					customParsed = true;
				}
			}
		}
		
		
		if (!customParsed) {
			MathExpression toBinaryMathExpression = segment.getToBinaryMathExpression();
			log.debug("JsonToBinaryConvert parseSegment toBinaryMathExpression=", toBinaryMathExpression);
			// The expression receives the raw input under the "${value}" key, and its result
			// replaces value before type conversion.
			if (null != toBinaryMathExpression) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("${value}", value);
				
				value = MathExpressionUtil.exeMathExpression(toBinaryMathExpression, parameters);
			}
			
			log.debug("JsonToBinaryConvert parseSegment retValue=", retValue);
			retValue = jsonStringToBinaryString(binaryType, segment.getValueDataType(), value);
		}
		
		return retValue;
	}
	
	/**
	 * Segment size counts bytes, so the target width is size*8 bits or size*2 hex digits; size 2
	 * gives 16 or 4 characters. Pad styles other than LEFT and RIGHT return the value unpadded.
	 */
	private String padValue(BinaryType binaryType, BinaryValue segment, String value) {
		int length = segment.getSize();
		if (binaryType.equals(BinaryType.Binary)) {
			length = length*8;
		} else {
			length = length*2;
		}
		
		BinaryValue.PadStyle padStyle = segment.getPadStyle();
		if (padStyle.equals(BinaryValue.PadStyle.LEFT)) {
			value = BinaryUtil.leftPadWith(value, segment.getPadSymbol(), length);
		} else if (padStyle.equals(BinaryValue.PadStyle.RIGHT)) {
			value = BinaryUtil.rightPadWith(value, segment.getPadSymbol(), length);
		}
		
		return value;
	}


	/**
	 * Conversion drops leading zeros; Decimal "5" gives "5" as hex or "101" as bits. Restoring the
	 * width is left to padValue or to the bit-field padding.
	 */
	private String jsonStringToBinaryString(BinaryType specBinaryType,
			ValueDataType valueDataType, String jsonStringValue) throws Exception {
		log.debug("JsonToBinaryConvert jsonStringToBinaryString start jsonStringValue=", jsonStringValue);
		String retValue = null;
		
		log.debug("JsonToBinaryConvert jsonStringToBinaryString valueDataType=", valueDataType);
		if (valueDataType.equals(ValueDataType.Hex)) {
			// Hex input may carry a "0x" prefix in either case, and BigInteger accepts any length.
			// For example, "0x1F" yields "11111" as bits or "1f" as hex.
			String newValue = StringUtils.removeStartIgnoreCase(jsonStringValue, "0x");
			BigInteger intValue = new BigInteger(newValue, 16);
			retValue = specBinaryType.equals(BinaryType.Binary) ? intValue.toString(2) : intValue.toString(16);
			
		} else {
			log.debug("JsonToBinaryConvert jsonStringToBinaryString specBinaryType=", specBinaryType);
			// For a hex spec only Decimal, Ascii, Float and Binary are converted; any other data
			// type returns null.
			if (specBinaryType.equals(BinaryType.Hex)) {
				if (valueDataType.equals(ValueDataType.Decimal)) {
					// Long.toHexString treats negative numbers as two's complement, so "-1" gives
					// sixteen "f" digits.
					retValue = Long.toHexString(Long.parseLong(jsonStringValue));
				} else if (valueDataType.equals(ValueDataType.Ascii)) {
					retValue = BinaryUtil.asciiToHex(jsonStringValue);
					
				} else if (valueDataType.equals(ValueDataType.Float)) {
					retValue = BinaryUtil.binaryToHex(BinaryUtil.floatToBinary(jsonStringValue));
					
				} else if (valueDataType.equals(ValueDataType.Binary)) {
					retValue = BinaryUtil.binaryToHex(jsonStringValue);
				}
			} else if (specBinaryType.equals(BinaryType.Binary)) {
				if (valueDataType.equals(ValueDataType.Decimal)) {
					retValue = Long.toBinaryString(Long.parseLong(jsonStringValue));
				} else if (valueDataType.equals(ValueDataType.Ascii)) {
					retValue = BinaryUtil.asciiToBinary(jsonStringValue);
					
				} else if (valueDataType.equals(ValueDataType.Float)) {
					retValue = BinaryUtil.floatToBinary(jsonStringValue);
					
				} else {
					// For bit output, Binary and any remaining data type pass the input string
					// through unchanged.
					retValue = jsonStringValue; 
				}
			}
		}
		
		return retValue;
	}
}
