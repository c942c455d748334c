/*
 * MyBatis-Plus-Join mapper for SysUserLoginSummary rows, adding two queries that take the same
 * EsLogDTO condition: queryStatistic returns UserLoginSummaryDTO results and queryOrgStatistic
 * returns OrganLoginSummaryDTO results.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.dto.UserLoginSummaryDTO;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SysUserLoginSummaryMapper extends MPJBaseMapper<SysUserLoginSummary> {

    List<UserLoginSummaryDTO> queryStatistic(EsLogDTO condition);

    List<OrganLoginSummaryDTO> queryOrgStatistic(EsLogDTO condition);
}
