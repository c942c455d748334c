package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysTenantSubFunction;

/**
 * 租户子功能表(SysTenantSubfunction)表数据库访问层
 *
 */
public interface SysTenantSubfunctionMapper extends BaseMapper<SysTenantSubFunction> {
}
