package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysBizManageOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 业务管理权限mapper
 */
@Mapper
public interface SysBizManageOrganizationMapper extends MPJBaseMapper<SysBizManageOrganization> {
}
