package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysXzqRegion;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 行政区表 Mapper 接口
 * </p>
 *
 */
public interface SysXzqRegionMapper extends MPJBaseMapper<SysXzqRegion> {

}
