package com.garralin.jckj.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.entity.SysTenantMenu;

/**
 * 租户菜单关联
 *
 */
public interface SysTenantMenuMapper extends BaseMapper<SysTenantMenu> {

}
