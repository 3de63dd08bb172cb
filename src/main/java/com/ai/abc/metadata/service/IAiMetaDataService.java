/*
 * Name-keyed storage contract for metadata objects; each method declares throws Exception, so
 * callers must catch or propagate it.
 */
package com.ai.abc.metadata.service;

/**
 * 元数据存储：按名称保存、读取和删除元数据对象
 */
public interface IAiMetaDataService {

    /**
     * @param name 元数据名称
     * @return 元数据对象，不存在时返回null
     */
    Object getMetaDataObject(String name) throws Exception;

    void saveMetaData(String name, String category, String subject, Object metaData) throws Exception;

    void deleteMetaData(String name) throws Exception;
}
