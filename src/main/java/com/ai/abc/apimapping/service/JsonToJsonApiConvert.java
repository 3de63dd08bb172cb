/*
 * Maps one JSON document onto another by walking the field mappings loaded for a source and
 * destination type pair. Results are written into a new or caller-supplied destination object.
 * Each mapping either hands both objects to a custom parser, or resolves a source and destination
 * field, possibly inside nested objects, and copies the value with type casting or a default.
 * Fields named as lists are copied element by element. Object elements are converted recursively
 * through innerObjectConvert, which calls back into copy with the member mappings that
 * getMemberObjectFieldMappings selects.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.InOutApiFieldMapping;
import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.datatype.DataTypeCast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 
 * 
 * JsonToJsonApiConvert
 * 
 * json 2 json implement
 *
 */
@Service
public class JsonToJsonApiConvert extends AbstractInOutApiConvert {
	
	private static final Logger log = LoggerFactory.getLogger(JsonToJsonApiConvert.class);
	

	/**
	 * Starts from an empty destination object.
	 */
	public String toDestObject(String jsonTypeName, String jsonContentString, String destJsonTypeName) throws Exception {
		log.debug("JsonToJsonApiConvert toDestObject start......");
		JSONObject inObject = new JSONObject(jsonContentString);
		
		
		return toDestObject(jsonTypeName, inObject, destJsonTypeName, null);
	}
	
	/**
	 * Fields are merged into the parsed destination content, so keys the mappings do not touch are
	 * kept.
	 */
	public String toDestObject(String jsonTypeName, String jsonContentString,
			String destJsonTypeName, String destJsonContentString) throws Exception {
		JSONObject inObject = new JSONObject(jsonContentString);
		JSONObject destObject = new JSONObject(destJsonContentString);
		
		log.debug("JsonToJsonApiConvert toDestObject inObject=", inObject);
		log.debug("JsonToJsonApiConvert toDestObject destObject=", destObject);
		
		return toDestObject(jsonTypeName, inObject, destJsonTypeName, destObject);
	}

	private String toDestObject(String jsonTypeName,
			JSONObject inObject, String destJsonTypeName,
			JSONObject destObject) throws Exception {
		
		// The mapping is looked up by the source and destination type names. The result is the
		// destination object serialized back to text.
		InOutApiMapping mapping = loadConfigFile(jsonTypeName, destJsonTypeName);
		
		if (null == destObject) {
			destObject = new JSONObject();
		}
		
		copy(inObject, destObject, mapping.getFields(), mapping.getJsonListFieldNames());
		
		return destObject.toString();
	}
	
	
	private void copy(JSONObject source, JSONObject dest,
			List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
		
		log.debug("JsonToJsonApiConvert copy fieldMappingList=", fieldMappingList);
		String sourceField, destField;
		for (NormalFieldMapping fieldMapping:fieldMappingList)
		{	
			// Mappings flagged by hasParentMapping are not copied at this level.
			if (hasParentMapping(fieldMapping, fieldMappingList)) {
				continue;
			}
			
			String customParseClass = fieldMapping.getCustomParseClassName();
			if (null != customParseClass && !customParseClass.isEmpty()) {
				// A custom parser receives both objects, and the object it returns becomes dest
				// for the remaining mappings in this loop. No built-in copy is done for that
				// mapping.
				dest = ExeCustomParseUtil.parseCustomJsonToJson(customParseClass, source, dest, fieldMapping);
				
				continue;
			}
			
			
			sourceField = null;
			JSONObject targetSource = source;
			JSONObject targetDest = dest;
			destField = null;
			
			// The map carries four values into and out of findSourceField and findDestField. These
			// are the objects to read from and write to, which may be nested, and the two field
			// names, which start as null.
			Map<String, Object> sourceDestFieldMap = new HashMap<String, Object>();
			sourceDestFieldMap.put("targetSource", targetSource);
			sourceDestFieldMap.put("sourceField", sourceField);
			sourceDestFieldMap.put("targetDest", targetDest);
			sourceDestFieldMap.put("destField", destField);
			
			sourceDestFieldMap = findSourceField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
			
			targetSource = (JSONObject) sourceDestFieldMap.get("targetSource");
			sourceField = (String) sourceDestFieldMap.get("sourceField");
			
			sourceDestFieldMap = findDestField(fieldMapping, sourceDestFieldMap, jsonListFieldNames);
			
			targetDest = (JSONObject) sourceDestFieldMap.get("targetDest");
			destField = (String) sourceDestFieldMap.get("destField");
			
			log.debug("JsonToJsonApiConvert copy sourceField=", sourceField, ",destField=", destField);
			// If either lookup leaves its field name null, this mapping copies nothing.
			if (null != sourceField && null != destField) {
				// An existing key is checked under the source field name and removed before the
				// copy. When source and destination are equal, a copy of the source is first taken
				// through toString, so the value survives the removal.
				if (targetDest.length() > 0 && targetDest.has(sourceField)) {
					Object existDestField = targetDest.get(sourceField);
					if (null != existDestField) {
						if (targetSource.equals(targetDest)) {
							targetSource = new JSONObject(targetDest.toString());
						}
						targetDest.remove(sourceField);
					}
				}
				
				copyToObject(targetSource, targetDest, sourceField, destField, fieldMapping, fieldMappingList, jsonListFieldNames);
			}  
		}
	}
	

	private void copyToObject(JSONObject source, JSONObject dest,
			String sourceField, String destField, InOutApiFieldMapping destFieldMapping, 
			List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
		
		log.debug("JsonToJsonApiConvert copyToObject jsonListFieldNames=", jsonListFieldNames);
		// List handling applies only when both names are registered as list fields; otherwise the
		// value is copied as a single value.
		if (jsonListFieldNames.contains(sourceField) && jsonListFieldNames.contains(destField)) {
			copyList(source, dest, sourceField, destField,
					fieldMappingList, jsonListFieldNames);
		} else {
			Object value = null;
			try {
				// A missing key makes JSONObject.get throw. That is treated as no value, so the
				// default can apply instead.
				value = source.get(sourceField);
			} catch (JSONException e) {
				value = null;
			}
			
			if (value != null) {
				
				if (!(value instanceof JSONObject)) {
					// Values that are not objects go through DataTypeCast with the same source and
					// target class, while nested objects are put as they are.
					value = DataTypeCast.cast(value, value.getClass(), value.getClass());
				}
				dest.put(destField, value);
				
			} else if (null != destFieldMapping) {
				String defaultValue = destFieldMapping.getDefaultValue();
				// A default is used only when it is not blank, and it is always cast from its
				// string form.
				if (null != defaultValue && !defaultValue.trim().equals("")) {
					dest.put(destField, DataTypeCast.cast(defaultValue, defaultValue.getClass(), defaultValue.getClass()));
				}
			}
		}
	}

	
	private void copyList(JSONObject source, JSONObject dest,
			String sourceField, String destField, List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
		
		log.debug("JsonToJsonApiConvert copyList sourceField=", sourceField);
		JSONArray sourceList;
		try {
			sourceList = (JSONArray) source.get(sourceField);
		} catch (JSONException e) {
			sourceList = null;
			
			log.debug("JsonToJsonApiConvert copyList JSONException2, " , e);
		}
		
		JSONArray destList;
		try {
			// Elements are appended to any array already in the destination; if there is none, a
			// new one is used.
			destList = (JSONArray) dest.get(destField);
		} catch (JSONException e) {
			destList = new JSONArray();
			
			log.debug("JsonToJsonApiConvert copyList JSONException2, " , e);
		}
		
		log.debug("JsonToJsonApiConvert copyList sourceList, " , sourceList);
		// A missing or empty source list leaves the destination unchanged, and no empty array is
		// written.
		if (null != sourceList && sourceList.length()>0) {
			for (int i=0; i<sourceList.length(); i++) {
				Object obj = sourceList.get(i);
				
				if (obj != null) {
					if (obj instanceof JSONObject) {
						// Object elements are rebuilt with the nested mappings and reparsed from
						// the returned text. Other non-null values are copied as they are.
						String newDest = innerObjectConvert(sourceField, (JSONObject)obj, destField, null, fieldMappingList, jsonListFieldNames);
						destList.put(new JSONObject(newDest));
					} else {
						destList.put(obj);
					}
				}
			}
		
			dest.put(destField, destList);
		}
	}

	private String innerObjectConvert(String sourceFieldName, JSONObject inObject,
			String destFieldName, JSONObject destObject,
			List<NormalFieldMapping> fieldMappingList, List<String> jsonListFieldNames) throws Exception {
		
		log.debug("JsonToJsonApiConvert innerObjectConvert destObject=", destObject);
		// copyList always passes null here, so each element starts from a fresh object.
		if (destObject == null) {
			destObject = new JSONObject();
		}
		// Only the mappings that getMemberObjectFieldMappings returns for this source and
		// destination pair are applied. With none, the element is copied whole through a toString
		// round trip.
		List<NormalFieldMapping> newFieldMappings = getMemberObjectFieldMappings(fieldMappingList, sourceFieldName, destFieldName);
		
		log.debug("JsonToJsonApiConvert innerObjectConvert newFieldMappings=", newFieldMappings);
		if (newFieldMappings.size() > 0) {
			copy(inObject, destObject, newFieldMappings, jsonListFieldNames);
		} else  {
			destObject = new JSONObject(inObject.toString());
		}
				
		return destObject.toString();
	}

}
