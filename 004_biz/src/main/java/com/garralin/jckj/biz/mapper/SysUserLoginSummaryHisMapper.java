/*
 * MyBatis-Plus mapper for SysUserLoginSummaryHis rows; countOrganUser takes a set of organ ids,
 * bound under the name "list" for its query, and returns a list of OrganLoginSummaryDTO results.
 */
package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.dto.OrganLoginSummaryDTO;
import com.garralin.jckj.biz.entity.SysUserLoginSummaryHis;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SysUserLoginSummaryHisMapper extends BaseMapper<SysUserLoginSummaryHis> {

    List<OrganLoginSummaryDTO> countOrganUser(@Param("list") Set<String> organIds);
}
