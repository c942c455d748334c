package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysRoleSubfunction;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 系统角色功能关联
 *
 */
public interface SysRoleSubfunctionMapper extends MPJBaseMapper<SysRoleSubfunction> {

}
