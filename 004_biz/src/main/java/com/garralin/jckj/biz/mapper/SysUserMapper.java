package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUser;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 用户表 Mapper 接口
 * </p>
 */
@Mapper
public interface SysUserMapper extends MPJBaseMapper<SysUser> {
}
