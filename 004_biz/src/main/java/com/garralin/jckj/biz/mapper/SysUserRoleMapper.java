package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserRole;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 用户角色表 Mapper 接口
 * </p>
 */
@Repository
public interface SysUserRoleMapper extends MPJBaseMapper<SysUserRole> {

}
