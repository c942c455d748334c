package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysSubFunction;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 系统功能控制信息
 *
 */
public interface SysSubFunctionMapper extends MPJBaseMapper<SysSubFunction> {

}
