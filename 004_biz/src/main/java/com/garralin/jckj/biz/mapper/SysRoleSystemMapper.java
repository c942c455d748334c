package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 系统角色功能关联 Mapper 接口
 * </p>
 */
@Mapper
public interface SysRoleSystemMapper extends MPJBaseMapper<SysRoleSystem> {

}
