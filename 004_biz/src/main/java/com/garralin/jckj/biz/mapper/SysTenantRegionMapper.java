package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysTenantRegion;

/**
 * 租户行政区关联
 *
 */
public interface SysTenantRegionMapper extends BaseMapper<SysTenantRegion> {

}
