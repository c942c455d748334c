/*
 * Custom Elasticsearch operations on log entries, each driven by an EsLogDTO filter: a paged
 * search, a count of matches, and per-user grouping into SysUserLoginSummary rows.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.entity.EsLogInfo;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;

import java.util.List;

import org.springframework.data.domain.Page;

public interface EsLogCustomMapper {
    /**
     * 动态查询
     *
     * @param queryDTO
     * @return
     */
    Page<EsLogInfo> searchByDynamicQuery(EsLogDTO queryDTO);

    /**
     * 获取查询总条目
     *
     * @param queryDTO
     * @return
     */
    long countByDynamicQuery(EsLogDTO queryDTO);

    /**
     * Groups matching entries by userid, with usernames added when the DTO requests them.
     */
    List<SysUserLoginSummary> groupByUseridWithCondition(EsLogDTO queryDTO);
}
