package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserTenant;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户租户关联
 *
 */
@Mapper
public interface SysUserTenantMapper extends MPJBaseMapper<SysUserTenant> {

}
