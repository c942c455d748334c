package com.garralin.jckj.biz.local.mapper;

import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 系统用户组织关系表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysUserOrganizationMapper extends MPJBaseMapper<SysUserOrganization> {

}
