package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 角色菜单权限信息表 Mapper 接口
 * </p>
 */
@Mapper
public interface SysRoleMenuMapper extends MPJBaseMapper<SysRoleMenu> {

}
