/*
 * Spring Data Elasticsearch repository for EsLogInfo with String ids, plus the custom
 * EsLogCustomMapper queries.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.EsLogInfo;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface EsLogMapper extends ElasticsearchRepository<EsLogInfo, String>, EsLogCustomMapper {
}
