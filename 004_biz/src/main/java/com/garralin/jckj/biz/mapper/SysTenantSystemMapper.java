package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysTenantSystem;

/**
 * 租户系统关联
 *
 */
public interface SysTenantSystemMapper extends BaseMapper<SysTenantSystem> {

}
