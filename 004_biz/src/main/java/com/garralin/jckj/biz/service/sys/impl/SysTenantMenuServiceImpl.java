/*
 * Delegates both tenant-menu operations to SysUserTenantService; this service reads and writes
 * nothing directly.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.mapper.SysTenantMenuMapper;
import com.garralin.jckj.biz.service.SysUserTenantService;
import com.garralin.jckj.biz.service.sys.SysTenantMenuService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 租户菜单关联 服务实现类，绑定逻辑在 SysUserTenantServiceImpl 中（它反过来使用本服务，故延迟注入）
 * </p>
 */
@Service
public class SysTenantMenuServiceImpl extends ServiceImpl<SysTenantMenuMapper, SysTenantMenu> implements SysTenantMenuService {

    @Lazy
    @Autowired
    private SysUserTenantService sysUserTenantService;

    @Override
    public List<SysTenantMenu> queryBindMenus(String tenantId, String systemId) {
        return sysUserTenantService.queryBindMenus(tenantId, systemId);
    }

    @Override
    public void bindMenus(String tenantId, String systemId, List<SysTenantMenu> menus) {
        sysUserTenantService.bindMenus(tenantId, systemId, menus);
    }
}
