package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysBizManageRole;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 管理员绑定可配置角色关系表
 */
@Mapper
public interface SysBizManageRoleMapper extends MPJBaseMapper<SysBizManageRole> {
}
