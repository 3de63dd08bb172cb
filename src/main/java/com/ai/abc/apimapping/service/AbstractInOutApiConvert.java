/*
 * Loads a JSON-to-JSON field mapping from a file named after the source and destination type
 * names, and offers path helpers that subclasses use to apply it. Field names are dot-separated
 * paths: findSourceField and findDestField walk every segment but the last to reach the object
 * holding the final key. Each stores that object and key in a caller-supplied map under
 * targetSource/sourceField or targetDest/destField. The source walk never creates objects, while
 * the destination walk does. hasParentMapping and getMemberObjectFieldMappings let a mapping whose
 * paths lie under another mapping's paths be handled by that parent, rewritten relative to it.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.InOutApiMapping;
import com.ai.abc.apimapping.model.NormalFieldMapping;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 
 * AbstractInOutApiConvert
 * 
 * 读取映射文件，按属性路径查找源属性和目标属性
 *
 */
public abstract class AbstractInOutApiConvert {

    private static final Logger log = LoggerFactory.getLogger(AbstractInOutApiConvert.class);

    //映射文件所在目录
    @Value("${apimapping.config.dir:config}")
    private String configDir;

    /**
     * 读取映射文件 <jsonTypeName>-<destJsonTypeName>.json
     */
    protected InOutApiMapping loadConfigFile(String jsonTypeName, String destJsonTypeName) throws Exception {
        // Example: jsonTypeName "order" and destJsonTypeName "invoice" with the default directory
        // resolve to config/order-invoice.json, relative to the working directory unless configDir
        // is absolute.
        Path configFile = Paths.get(configDir, jsonTypeName + "-" + destJsonTypeName + ".json");
        log.debug("AbstractInOutApiConvert loadConfigFile configFile={}", configFile);
        // A missing path and a directory both fail here; the message carries the absolute path so
        // the caller sees which file was looked for.
        if (!Files.isRegularFile(configFile)) {
            throw new FileNotFoundException("Mapping file not found: " + configFile.toAbsolutePath());
        }
        // The whole file is read as UTF-8 and must be a single JSON object, otherwise the
        // JSONObject constructor throws.
        JSONObject config = new JSONObject(Files.readString(configFile));

        InOutApiMapping mapping = new InOutApiMapping();
        // Both top-level arrays are optional; when one is absent its loop is skipped and nothing
        // is added.
        JSONArray fields = config.optJSONArray("fields");
        if (null != fields) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject fieldJson = fields.getJSONObject(i);
                NormalFieldMapping fieldMapping = new NormalFieldMapping();
                // optString yields an empty string, not null, for an absent key, so every mapping
                // property is at least empty.
                fieldMapping.setSourceFieldName(fieldJson.optString("sourceFieldName"));
                fieldMapping.setDestFieldName(fieldJson.optString("destFieldName"));
                fieldMapping.setDefaultValue(fieldJson.optString("defaultValue"));
                fieldMapping.setCustomParseClassName(fieldJson.optString("customParseClassName"));
                mapping.getFields().add(fieldMapping);
            }
        }
        JSONArray jsonListFieldNames = config.optJSONArray("jsonListFieldNames");
        if (null != jsonListFieldNames) {
            for (int i = 0; i < jsonListFieldNames.length(); i++) {
                // getString throws a JSONException when an element is not a string.
                mapping.getJsonListFieldNames().add(jsonListFieldNames.getString(i));
            }
        }
        return mapping;
    }

    /**
     * 在targetSource中找到持有源属性最后一级的对象(targetSource)及最后一级属性名(sourceField)；
     * 路径中某一级不存在时，源属性按不存在处理
     */
    protected Map<String, Object> findSourceField(NormalFieldMapping fieldMapping,
            Map<String, Object> sourceDestFieldMap, List<String> jsonListFieldNames) {
        // Example: source "order.id" splits into [order, id]; the walk descends into order only,
        // and id becomes the key to read.
        String[] names = fieldMapping.getSourceFieldName().split("\\.");
        JSONObject targetSource = findParentObject((JSONObject) sourceDestFieldMap.get("targetSource"), names, false);
        // When a level is absent or not an object the walk ends in null, and an empty object is
        // stored instead, so reading sourceField from it finds nothing rather than hitting null.
        sourceDestFieldMap.put("targetSource", null != targetSource ? targetSource : new JSONObject());
        sourceDestFieldMap.put("sourceField", names[names.length - 1]);
        return sourceDestFieldMap;
    }

    /**
     * 在targetDest中找到持有目标属性最后一级的对象(targetDest)及最后一级属性名(destField)，不存在的对象会被创建
     */
    protected Map<String, Object> findDestField(NormalFieldMapping fieldMapping,
            Map<String, Object> sourceDestFieldMap, List<String> jsonListFieldNames) {
        String[] names = fieldMapping.getDestFieldName().split("\\.");
        // Unlike the source side, create is true: for "customer.name" on {} the target becomes
        // {"customer": {}}, and that new inner object is stored as targetDest.
        sourceDestFieldMap.put("targetDest", findParentObject((JSONObject) sourceDestFieldMap.get("targetDest"), names, true));
        sourceDestFieldMap.put("destField", names[names.length - 1]);
        return sourceDestFieldMap;
    }

    /**
     * Walks names[0] through names[length-2] and stops early once json is null; a one-segment path
     * returns json unchanged.
     */
    private JSONObject findParentObject(JSONObject json, String[] names, boolean create) {
        for (int i = 0; i < names.length - 1 && null != json; i++) {
            JSONObject child = json.optJSONObject(names[i]);
            // optJSONObject gives null both for an absent key and for a non-object value; with
            // create set, either case gets a fresh object under that key, replacing any non-object
            // value there.
            if (null == child && create) {
                child = new JSONObject();
                json.put(names[i], child);
            }
            json = child;
        }
        return json;
    }

    /**
     * 列表中是否有该映射的上级映射(源和目标都是其上级路径)，有则由上级映射一并复制
     */
    protected boolean hasParentMapping(NormalFieldMapping fieldMapping, List<NormalFieldMapping> fieldMappingList) {
        // A mapping found in its own list never matches itself, because a path never starts with
        // itself plus a dot.
        for (NormalFieldMapping parent : fieldMappingList) {
            if (isBelow(fieldMapping, parent.getSourceFieldName(), parent.getDestFieldName())) {
                return true;
            }
        }
        return false;
    }

    //映射的源和目标是否分别在sourceFieldName和destFieldName之下
    private boolean isBelow(NormalFieldMapping fieldMapping, String sourceFieldName, String destFieldName) {
        // Appending the dot keeps sibling names apart: "items.sku" is below "items" but
        // "items2.sku" is not. Both the source and the destination must be below their parents.
        return fieldMapping.getSourceFieldName().startsWith(sourceFieldName + ".")
                && fieldMapping.getDestFieldName().startsWith(destFieldName + ".");
    }

    /**
     * 取源属性和目标属性下级的映射，去掉上级路径后作为新的映射返回，原映射不变
     */
    protected List<NormalFieldMapping> getMemberObjectFieldMappings(List<NormalFieldMapping> fieldMappingList,
            String sourceFieldName, String destFieldName) {
        List<NormalFieldMapping> memberMappings = new ArrayList<>();
        for (NormalFieldMapping fieldMapping : fieldMappingList) {
            if (isBelow(fieldMapping, sourceFieldName, destFieldName)) {
                NormalFieldMapping memberMapping = new NormalFieldMapping();
                // Strips the parent path and its dot: under parent "items"→"lines", the mapping
                // "items.sku"→"lines.code" becomes "sku"→"code". A new object is built, so the
                // caller's list keeps its full paths.
                memberMapping.setSourceFieldName(fieldMapping.getSourceFieldName().substring(sourceFieldName.length() + 1));
                memberMapping.setDestFieldName(fieldMapping.getDestFieldName().substring(destFieldName.length() + 1));
                memberMapping.setDefaultValue(fieldMapping.getDefaultValue());
                memberMapping.setCustomParseClassName(fieldMapping.getCustomParseClassName());
                memberMappings.add(memberMapping);
            }
        }
        return memberMappings;
    }
}
