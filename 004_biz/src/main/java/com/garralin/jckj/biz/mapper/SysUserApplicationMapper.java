package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserApplication;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 用户应用关联表 Mapper 接口
 * </p>
 */
public interface SysUserApplicationMapper extends MPJBaseMapper<SysUserApplication> {

}
