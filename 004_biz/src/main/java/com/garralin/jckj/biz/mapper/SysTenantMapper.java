package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysTenant;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * 租户表
 *
 */
@Mapper
public interface SysTenantMapper extends MPJBaseMapper<SysTenant> {

}
