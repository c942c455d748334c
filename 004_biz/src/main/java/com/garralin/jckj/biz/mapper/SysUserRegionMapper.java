package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserRegion;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 用户与行政区域 Mapper 接口
 * </p>
 */
public interface SysUserRegionMapper extends MPJBaseMapper<SysUserRegion> {

}
