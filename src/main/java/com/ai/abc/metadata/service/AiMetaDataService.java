/*
 * Spring service keeping each object under its name in a ConcurrentHashMap; saving under an
 * existing name replaces the old object, and category and subject are accepted but dropped.
 */
package com.ai.abc.metadata.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 内存中的元数据存储，按名称保存对象，服务运行期间有效
 */
@Service
public class AiMetaDataService implements IAiMetaDataService {

    /**
     * ConcurrentHashMap rejects null keys and values, so a null name or metaData makes these
     * methods throw NullPointerException.
     */
    private final Map<String, Object> metaDataMap = new ConcurrentHashMap<>();

    @Override
    public Object getMetaDataObject(String name) {
        return metaDataMap.get(name);
    }

    @Override
    public void saveMetaData(String name, String category, String subject, Object metaData) {
        metaDataMap.put(name, metaData);
    }

    @Override
    public void deleteMetaData(String name) {
        metaDataMap.remove(name);
    }
}
