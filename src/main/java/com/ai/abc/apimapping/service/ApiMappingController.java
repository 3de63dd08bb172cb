/*
 * Serves HTTP endpoints under /apimapping that create, update, delete and open binary layout
 * specifications. Create and update parse the JSON request body into a BinarySpec tree (spec, then
 * segments, then bit segments) through createBinarySpecFromJson and getBinaryValueFromJson, and
 * pass it to BinaryToJsonConvert. Open loads a stored spec from the metadata service and walks the
 * same tree back into JSON through getJSONObjectFromBinaryValue, using the same key names the
 * parsers read. Every endpoint catches any exception, logs its message, sets status 417 and
 * returns that message as the body; success sets 200.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.exception.MetaDataDefinitionNotFoundException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.serializer.JsonUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/apimapping")
public class ApiMappingController {
	
	/**
	 * Used only in the catch blocks, to log the exception message before it is returned to the
	 * caller.
	 */
	private static final Logger log = LoggerFactory.getLogger(ApiMappingController.class);
	/**
	 * Receives the parsed spec on create and update, and just the name on delete.
	 */
	@Autowired
	private BinaryToJsonConvert binaryToJsonConvert;
	
	/**
	 * Used only by openBinarySpec, to look up a stored spec by name.
	 */
	@Autowired
	private IAiMetaDataService aiMetaDataService;
	
	/**
	 * Passes the spec with the fixed strings "api convert" and "binary". Any failure, including
	 * malformed JSON, an unknown enum name or a wrong value type, ends in the catch block and
	 * becomes a 417 response.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/create", produces = "text/plain;charset=utf-8")
	@ResponseBody
	public String createBinarySpec(@RequestBody String binarySpecString, HttpServletResponse response) {
		try {
			
			BinarySpec binarySpec = createBinarySpecFromJson(binarySpecString);
			binaryToJsonConvert.createBinarySpec("api convert","binary",binarySpec); 
			// Status 200 is set only after the convert call returns, so a failure there never
			// leaves a success status behind.
			response.setStatus(HttpStatus.OK.value());
			return "true";
			
		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpStatus.EXPECTATION_FAILED.value());
			return e.getMessage();
		}

	}
	
	/**
	 * Same flow as create, except the parsed spec goes to updateBinarySpec.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/update", produces = "text/plain;charset=utf-8")
	@ResponseBody
	public String updateBinarySpec(@RequestBody String binarySpecString, HttpServletResponse response) {
		try {
			
			BinarySpec binarySpec = createBinarySpecFromJson(binarySpecString);
			binaryToJsonConvert.updateBinarySpec("api convert","binary",binarySpec); 
			response.setStatus(HttpStatus.OK.value());
			return "true";
			
		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpStatus.EXPECTATION_FAILED.value());
			return e.getMessage();
		}

	}
	
	/**
	 * The ".+" pattern makes Spring capture a name containing dots whole, instead of treating the
	 * last dot suffix as a file extension.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/binaryToJson/delete/{binarySpecName:.+}", produces = "text/plain;charset=utf-8")
	@ResponseBody
	public String deleteBinarySpec(@PathVariable String binarySpecName, HttpServletResponse response) {
		try {
			binaryToJsonConvert.deleteBinarySpec(binarySpecName); 
			response.setStatus(HttpStatus.OK.value());
			return "true";
			
		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpStatus.EXPECTATION_FAILED.value());
			return e.getMessage();
		}

	}

	/**
	 * Optional strings are set only when the key holds a non-empty value, while the int fields are
	 * always set from whatever getIntValue returns. The resulting spec has the same shape that
	 * openBinarySpec writes out.
	 */
	private BinarySpec createBinarySpecFromJson(String binarySpecString) throws Exception {
		JSONObject binarySpecJson = new JSONObject(binarySpecString);
		
		BinarySpec binarySpec = new BinarySpec();
		String name = JsonUtil.getNotEmptyStringValue(binarySpecJson,"binarySpecName");
		if(null != name){
			binarySpec.setName(name);
		}
		String description = JsonUtil.getNotEmptyStringValue(binarySpecJson,"description");
		if(null != description){
			binarySpec.setDescription(description);
		}
		int headLength = JsonUtil.getIntValue(binarySpecJson,"headLength");
		binarySpec.setHeadLength(headLength);
		
		// The value is cast to Boolean, so a non-boolean JSON value throws ClassCastException and
		// the request fails with 417.
		Object isUseKeyName = JsonUtil.getValue(binarySpecJson,"isUseKeyName");
		if(null != isUseKeyName){
			binarySpec.setUseKeyName((Boolean)isUseKeyName);
			if((Boolean)isUseKeyName){
				// Read only when isUseKeyName is true, as a string and then parsed, so a
				// non-numeric value throws NumberFormatException.
				String keyNameLength = JsonUtil.getNotEmptyStringValue(binarySpecJson,"keyNameLength");
				if(null != keyNameLength){
					binarySpec.setKeyNameLength(Integer.parseInt(keyNameLength));
				}
			}
		}
		int lengthOfSegSizeTag = JsonUtil.getIntValue(binarySpecJson,"lengthOfSegSizeTag");
		binarySpec.setLengthOfSegSizeTag(lengthOfSegSizeTag);
		
		String tail = JsonUtil.getNotEmptyStringValue(binarySpecJson,"tail");
		if(null != tail){
			binarySpec.setTail(tail);
		}
		
		// Enum valueOf needs the exact, case-sensitive constant name; any other name throws
		// IllegalArgumentException.
		String binaryType = JsonUtil.getNotEmptyStringValue(binarySpecJson,"binaryType");
		if(null != binaryType){
			binarySpec.setBinaryType(BinaryType.valueOf(binaryType));
		}
		
		// optJSONArray yields null when the key is absent or not an array, so a spec without
		// segments is accepted.
		JSONArray segments = binarySpecJson.optJSONArray("segments");
		if(null != segments){
			if(segments.length() > 0){
				for(Object segmentObj:segments){
					// Each element must be a JSON object; any other element type throws
					// ClassCastException.
					JSONObject segmentJson = (JSONObject)segmentObj;
					BinarySegment segment = new BinarySegment();
					getBinaryValueFromJson(segment,segmentJson);
					// The segment is added before its keyName and bit segments are filled in,
					// which works because the list holds the same object that is mutated
					// afterwards.
					binarySpec.getSegments().add(segment);
					
					//set binarySegment value
					String keyName = JsonUtil.getNotEmptyStringValue(segmentJson,"keyName");
					if(null != keyName){
						segment.setKeyName(keyName);
					}
					
					if(segmentJson.has("bitSegments")){
						// getJSONArray throws when "bitSegments" exists but is not an array. Bit
						// segments keep their JSON order.
						JSONArray bitSegments = segmentJson.getJSONArray("bitSegments");
						if(null != bitSegments && bitSegments.length() > 0){
							for(Object bitObj:bitSegments){
								JSONObject bitSegmentJson = (JSONObject)bitObj;
								BitSegment bitSegment =new BitSegment();
								segment.getBitSegments().add(bitSegment);
								//set bitSegment value
								getBinaryValueFromJson(bitSegment,bitSegmentJson);
								
							}
						}
					}
				}
			}
		}
		return binarySpec;
	}

	/**
	 * Shared by segments and bit segments, since both are BinaryValue, and fills the fields they
	 * have in common. It is the inverse of getJSONObjectFromBinaryValue.
	 */
	private void getBinaryValueFromJson(BinaryValue binaryValue, JSONObject segmentJson) throws Exception {
		String fieldName = JsonUtil.getNotEmptyStringValue(segmentJson,"fieldName");
		if(null != fieldName){
			binaryValue.setFieldName(fieldName);
		}
		String description = JsonUtil.getNotEmptyStringValue(segmentJson,"description");
		if(null != description){
			binaryValue.setDescription(description);
		}
		int startPosition = JsonUtil.getIntValue(segmentJson,"startPosition");
		binaryValue.setStartPosition(startPosition);
		
		int size = JsonUtil.getIntValue(segmentJson,"size");
		binaryValue.setSize(size);
		
		String unit = JsonUtil.getNotEmptyStringValue(segmentJson,"unit");
		if(null != unit){
			binaryValue.setUnit(unit);
		}
		
		String valueDataType  = JsonUtil.getNotEmptyStringValue(segmentJson,"valueDataType");
		if(null != valueDataType){
			binaryValue.setValueDataType(ValueDataType.valueOf(valueDataType));
		}
		
		if(segmentJson.has("valueTextMap")){
			Object valueTextMap = JsonUtil.getValue(segmentJson,"valueTextMap");
			if(null != valueTextMap){
				// Expects an array of objects, each like {"value": "1", "displayValue": "On"}.
				// getString throws when either key is missing, and a repeated value overwrites the
				// earlier entry in the map.
				JSONArray valueTextMapJson = (JSONArray)valueTextMap;
				if(valueTextMapJson.length()>0){
					for(Object valueText:valueTextMapJson){
						JSONObject valueTextJson = (JSONObject) valueText;
						binaryValue.getValueTextMap().put(valueTextJson.getString("value"), valueTextJson.getString("displayValue"));
					}
				}
			}
		}
		
		// The expression may stay null when empty.
		if(segmentJson.has("mathExpression")){
			JSONObject mathExpression = segmentJson.getJSONObject("mathExpression");
			if(null != mathExpression){
				String expression = JsonUtil.getNotEmptyStringValue(mathExpression,"expression");
				MathExpression mathExpressionObj = new MathExpression();
				binaryValue.setMathExpression(mathExpressionObj);
				mathExpressionObj.setExpression(expression);
				
				int precision = JsonUtil.getIntValue(mathExpression,"precision");
				mathExpressionObj.setPrecision(precision);
				
				// getBoolean throws when the key is missing, so every mathExpression object must
				// carry isLogicalExpression.
				boolean isLogicalExpression = mathExpression.getBoolean("isLogicalExpression");
				if(isLogicalExpression){
					// A LogicalExpression is attached only when the flag is true; its presence is
					// what getJSONObjectFromBinaryValue later turns back into the flag.
					LogicalExpression logicalExpression = new LogicalExpression();
					mathExpressionObj.setLogicalExpression(logicalExpression);
					
					logicalExpression.setTrueValue(JsonUtil.getNotEmptyStringValue(mathExpression,"trueValue"));
					logicalExpression.setFalseValue(JsonUtil.getNotEmptyStringValue(mathExpression,"falseValue"));
					
				}
				
			}
		}
	}

	@RequestMapping(method = RequestMethod.GET, value = "/binaryToJson/open/{binarySpecName:.+}", produces = "text/plain;charset=utf-8")
	@ResponseBody
	public String openBinarySpec(@PathVariable String binarySpecName, HttpServletResponse response) {
		try {
			// A stored object of another type throws ClassCastException here and becomes a 417
			// response.
			BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(binarySpecName);
			if(null == binarySpec){
				// A name with no stored spec is reported as 417 with this exception's message.
				throw new MetaDataDefinitionNotFoundException(binarySpecName);
			}
			JSONObject retData = new JSONObject();
			// org.json's put with a null value removes the key, so null fields such as description
			// or tail are left out of the output.
			retData.put("binarySpecName", binarySpec.getName());
			retData.put("description", binarySpec.getDescription());
			retData.put("headLength", binarySpec.getHeadLength());
			retData.put("isUseKeyName", binarySpec.isUseKeyName());
			retData.put("keyNameLength", binarySpec.getKeyNameLength());
			retData.put("lengthOfSegSizeTag", binarySpec.getLengthOfSegSizeTag());
			retData.put("tail", binarySpec.getTail());
			retData.put("binaryType", binarySpec.getBinaryType());
			
			List<BinarySegment> segments = binarySpec.getSegments();
			// The "segments" key is written only when there is at least one segment; the create
			// parser treats a missing key as no segments.
			if(null != segments && segments.size() > 0){
				JSONArray segmentJsons = new JSONArray();
				// The array is attached before it is filled; it is the same mutable instance, so
				// entries added later still appear in the output.
				retData.put("segments", segmentJsons);
				for(BinarySegment segment:segments){
					JSONObject segmentJson = getJSONObjectFromBinaryValue(segment);
					segmentJson.put("keyName", segment.getKeyName());
					segmentJsons.put(segmentJson);
					
					List<BitSegment> bitSegments = segment.getBitSegments();
					if(null != bitSegments && bitSegments.size () > 0){
						JSONArray bitSegmentJsons = new JSONArray();
						segmentJson.put("bitSegments", bitSegmentJsons);
						for(BitSegment bitSegment:bitSegments){
							JSONObject bitSegmentJson = getJSONObjectFromBinaryValue(bitSegment);
							bitSegmentJsons.put(bitSegmentJson);
							
						}
					}
					
				}
			}
			response.setStatus(HttpStatus.OK.value());
			return retData.toString();
		} catch (Exception e) {
			log.error(e.getMessage());
			response.setStatus(HttpStatus.EXPECTATION_FAILED.value());
			return e.getMessage();
		}
	}

	/**
	 * Builds the JSON for one segment or bit segment, using the keys getBinaryValueFromJson reads.
	 */
	private JSONObject getJSONObjectFromBinaryValue(BinaryValue binaryValue) throws Exception {
		JSONObject json = new JSONObject();
		json.put("fieldName", binaryValue.getFieldName());
		json.put("description", binaryValue.getDescription());
		json.put("startPosition", binaryValue.getStartPosition());
		json.put("size", binaryValue.getSize());
		json.put("unit", binaryValue.getUnit());
		json.put("valueDataType", binaryValue.getValueDataType());
		
		Map valueTextMap = binaryValue.getValueTextMap();
		// valueTextMap is written only when non-empty, as one {"value", "displayValue"} object per
		// entry, in the map's iteration order.
		if(!valueTextMap.isEmpty()){
			JSONArray valueTextMapJson = new JSONArray();
			json.put("valueTextMap", valueTextMapJson);
			
			for(Object key:valueTextMap.keySet()){
				JSONObject valueText = new JSONObject();
				valueText.put("value", key);
				valueText.put("displayValue", valueTextMap.get(key));
				valueTextMapJson.put(valueText);
			}
		}
		
		// A mathExpression object is always written, so a client reading the result always finds
		// it and its isLogicalExpression flag.
		MathExpression mathExpression = binaryValue.getMathExpression();
		JSONObject mathExpressionJson = new JSONObject();
		if(null != mathExpression){
			mathExpressionJson.put("expression", mathExpression.getExpression());
			mathExpressionJson.put("precision", mathExpression.getPrecision());
			
			LogicalExpression logicalExpression = mathExpression.getLogicalExpression();
			// The flag is derived from whether a LogicalExpression exists, matching the parser,
			// which creates one only when the flag is true.
			if(null != logicalExpression){
				mathExpressionJson.put("isLogicalExpression", true);
				mathExpressionJson.put("trueValue", logicalExpression.getTrueValue());
				mathExpressionJson.put("falseValue", logicalExpression.getFalseValue());
			}else{
				mathExpressionJson.put("isLogicalExpression", false);
			}
		}else{
			//set default value
			mathExpressionJson.put("expression", "");
			mathExpressionJson.put("precision", "");
			mathExpressionJson.put("isLogicalExpression", false);
			mathExpressionJson.put("trueValue", "");
			mathExpressionJson.put("falseValue", "");
		}
		json.put("mathExpression", mathExpressionJson);
		
		return json;
	}

}
