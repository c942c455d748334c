/*
 * Data access for SysUserOrganization records, with every operation inherited from the
 * join-capable base mapper and no methods of its own.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysUserOrganizationMapper extends MPJBaseMapper<SysUserOrganization>{
}
