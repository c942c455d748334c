package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysTenantOrganization;

/**
 * 租户机构关联
 */
public interface SysTenantOrganizationMapper extends BaseMapper<SysTenantOrganization> {
}
