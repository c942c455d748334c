/*
 * Manages tenant-to-system link rows. Binding, unbinding and listing are forwarded to
 * SysUserTenantService. Only the insertion of a single link for one system is done here, with the
 * inherited save.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.mapper.SysTenantSystemMapper;
import com.garralin.jckj.biz.service.SysUserTenantService;
import com.garralin.jckj.biz.service.sys.SysTenantSystemService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 租户系统关联 服务实现类，绑定逻辑在 SysUserTenantServiceImpl 中（它反过来使用本服务，故延迟注入）
 * </p>
 */
@Service
public class SysTenantSystemServiceImpl extends ServiceImpl<SysTenantSystemMapper, SysTenantSystem> implements SysTenantSystemService {

    /**
     * Spring injects a proxy here and looks up the real bean only on the first method call.
     */
    @Lazy
    @Autowired
    private SysUserTenantService sysUserTenantService;

    @Override
    public void bindSystems(String tenantId, String systemIds) {
        sysUserTenantService.bindSystems(tenantId, systemIds);
    }

    @Override
    public void removeBindSystems(String tenantId, String systemIds) {
        sysUserTenantService.removeBindSystems(tenantId, systemIds);
    }

    @Override
    public List<SysSystem> queryBindSystems(String tenantId) {
        return sysUserTenantService.queryBindSystems(tenantId);
    }

    @Override
    public void saveSystem(String tenantId, SysSystem system) {
        // The link is built from the system's id and then given the tenant, so the system must
        // already carry its id when this is called.
        SysTenantSystem tenantSystem = SysTenantSystem.SysTenantSystemS(system.getId());
        tenantSystem.setTenantid(tenantId);
        this.save(tenantSystem);
    }
}
