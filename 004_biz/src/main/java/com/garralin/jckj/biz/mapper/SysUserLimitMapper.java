package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserLimit;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 用户限制
 *
 */
public interface SysUserLimitMapper extends MPJBaseMapper<SysUserLimit> {

}
