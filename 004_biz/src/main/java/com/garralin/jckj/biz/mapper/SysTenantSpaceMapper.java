package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysTenantSpace;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 租户空间关联
 *
 */
public interface SysTenantSpaceMapper extends MPJBaseMapper<SysTenantSpace> {

}
