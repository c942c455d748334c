/*
 * Links roles to systems (apps) through SysRoleSystem rows, from both sides. The role side saves,
 * queries and removes apps; the system side replaces, lists, adds and deletes roles. Role-side
 * saves skip systems that are already linked. The system-side replace first deletes the current
 * tenant's roles for the system and then adds the given ones. Every link row is built by the
 * private roleSystem helper.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.dto.RoleSystemsDTO;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysRoleSystemMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.service.sys.SysRoleSystemService;
import com.garralin.jckj.biz.util.SysSystemUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色业务(应用)关联 服务实现类
 * </p>
 */
@Service
public class SysRoleSystemServiceImpl extends ServiceImpl<SysRoleSystemMapper, SysRoleSystem> implements SysRoleSystemService {

    @Autowired
    private SysSystemMapper sysSystemMapper;
    @Autowired
    private SysRoleMapper sysRoleMapper;

    /**
     * remove 为 true 时先清除角色原有的应用；已关联的应用不重复保存
     */
    @Override
    public void saveRoleSystems(String roleId, List<String> appIds, boolean remove) {
        if (remove) {
            // Removes every app link of the role, in all systems.
            this.remove(Wrappers.lambdaQuery(SysRoleSystem.class).eq(SysRoleSystem::getRoleid, roleId));
        }
        // Read after the optional removal, so with remove true this list is empty and every
        // distinct id is saved. Example: existing [s1] and appIds [s1,s2,s2] saves only s2.
        List<String> exists = this.list(Wrappers.lambdaQuery(SysRoleSystem.class).eq(SysRoleSystem::getRoleid, roleId))
                .stream().map(SysRoleSystem::getSystemid).collect(Collectors.toList());
        this.saveBatch(appIds.stream().distinct().filter(f -> !exists.contains(f))
                .map(systemId -> roleSystem(roleId, systemId)).collect(Collectors.toList()));
    }

    /**
     * 角色关联的应用；wrapper 为 true 时按当前租户包装(显示名等)
     */
    @Override
    public List<SysSystem> queryRoleSystems(String roleId, boolean wrapper) {
        MPJLambdaWrapper<SysSystem> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysSystem.class);
        queryWrapper.innerJoin(SysRoleSystem.class, SysRoleSystem::getSystemid, SysSystem::getId);
        queryWrapper.eq(SysRoleSystem::getRoleid, roleId);
        List<SysSystem> systems = sysSystemMapper.selectJoinList(SysSystem.class, queryWrapper);
        // wrapper is a flag here; false returns the joined rows unchanged.
        if (wrapper) {
            SysSystemUtil.wrapper(systems);
        }
        return systems;
    }

    @Override
    public RoleSystemsDTO queryRoleSystemDTOs(String roleId) {
        RoleSystemsDTO roleSystems = new RoleSystemsDTO();
        roleSystems.setRoleId(roleId);
        roleSystems.setSystems(queryRoleSystems(roleId, true));
        return roleSystems;
    }

    @Override
    public void removeRoleSystem(String roleId, List<String> appIds) {
        // Only the listed apps are detached; the role's other links stay.
        this.remove(Wrappers.lambdaQuery(SysRoleSystem.class).eq(SysRoleSystem::getRoleid, roleId).in(SysRoleSystem::getSystemid, appIds));
    }

    @Override
    public void removeRoleSystem(String roleId, String appId) {
        removeRoleSystem(roleId, Collections.singletonList(appId));
    }

    /**
     * 以 roleIds(逗号分隔)替换当前租户下与该应用关联的角色
     */
    @Override
    public void saveSystemRoles(String systemId, String roleIds) {
        // Only the current tenant's roles are detached, so other tenants' links to the same system
        // remain. "r1,r2" is split into r1 and r2, and a blank string only clears.
        delSystemRoles(systemId, systemRelateRoles(systemId).stream().map(SysRole::getId).collect(Collectors.toList()));
        if (StrUtil.isNotBlank(roleIds)) {
            addSystemRoles(systemId, Arrays.asList(roleIds.split(",")));
        }
    }

    /**
     * 当前租户下与该应用关联的角色
     */
    @Override
    public List<SysRole> systemRelateRoles(String systemId) {
        MPJLambdaWrapper<SysRole> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysRole.class);
        queryWrapper.innerJoin(SysRoleSystem.class, SysRoleSystem::getRoleid, SysRole::getId);
        queryWrapper.eq(SysRoleSystem::getSystemid, systemId);
        // The tenant filter is on the role, so links to roles of other tenants are not returned.
        queryWrapper.eq(SysRole::getTenantid, TenantUtil.getTenantId());
        return sysRoleMapper.selectJoinList(SysRole.class, queryWrapper);
    }

    @Override
    public void addSystemRoles(String systemId, List<String> roleIds) {
        // Every id gets a new row; unlike saveRoleSystems, ids already linked are not filtered out
        // here.
        this.saveBatch(roleIds.stream().map(roleId -> roleSystem(roleId, systemId)).collect(Collectors.toList()));
    }

    @Override
    public void delSystemRoles(String systemId, List<String> roleIds) {
        // An empty list deletes nothing.
        if (!roleIds.isEmpty()) {
            this.remove(Wrappers.lambdaQuery(SysRoleSystem.class).eq(SysRoleSystem::getSystemid, systemId).in(SysRoleSystem::getRoleid, roleIds));
        }
    }

    /**
     * Only the two keys are set; any other column is left to its default.
     */
    private SysRoleSystem roleSystem(String roleId, String systemId) {
        SysRoleSystem roleSystem = new SysRoleSystem();
        roleSystem.setRoleid(roleId);
        roleSystem.setSystemid(systemId);
        return roleSystem;
    }
}
