/*
 * Reads and replaces the role bindings of business-management records, where each binding holds
 * readable, manageable and allocatable flags. queryBindRoles inner-joins roles to the binding
 * table in one query. It then copies flags from the map that queryBindRolesAuth obtains from
 * SysManagerMapper. bindRoles clears every binding row for one business id and inserts a row per
 * role id. Flags for each row come from the caller's map or default to 1.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageRole;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.mapper.SysBizManageRoleMapper;
import com.garralin.jckj.biz.mapper.SysManagerMapper;
import com.garralin.jckj.biz.service.sys.SysBizManageRoleService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class SysBizManageRoleServiceImpl extends MPJBaseServiceImpl<SysBizManageRoleMapper, SysBizManageRole> implements SysBizManageRoleService {

    /**
     * Runs the joined role query built in queryBindRoles.
     */
    @Autowired
    private SysRoleService sysRoleService;

    /**
     * Supplies the permission map that is looked up by role id.
     */
    @Autowired
    private SysManagerMapper sysManagerMapper;

    /**
     * 根据业务表ID查询绑定的角色
     *
     * @param bizManageId 业务表ID
     * @return
     */
    @Override
    public List<SysRole> queryBindRoles(String bizManageId) {
        try {
            // Null or empty input and a lone comma return an empty list before any query.
            if (ObjectUtil.isEmpty(bizManageId) || ObjectUtil.equal(",", bizManageId)) {
                return Collections.emptyList();
            }
            // "b1,b2" becomes two ids, and the same list feeds both the join filter and the
            // permission query.
            List<String> bizIds = Arrays.asList(bizManageId.split(","));
            MPJLambdaWrapper<SysRole> queryWrapper = MPJWrappers.lambdaJoin();
            queryWrapper.innerJoin(SysBizManageRole.class, SysBizManageRole::getRoleId, SysRole::getId);
            // The IN condition on the binding table limits rows to roles bound to one of the given
            // ids; a binding whose role no longer exists yields no row.
            queryWrapper.in(SysBizManageRole::getBizManageId, bizIds);
            // Collapses a role bound to several of the given ids into a single row.
            queryWrapper.distinct();
            List<SysRole> roles = sysRoleService.list(queryWrapper);
            // The permission map is fetched only when at least one role matched.
            if (ObjectUtil.isNotEmpty(roles)) {
                Map<String, SysBizManageRole> map = queryBindRolesAuth(bizIds);
                roles.forEach(r -> {
                    // A role absent from the map is left with the flag values the role query gave
                    // it.
                    SysBizManageRole manageRole = map.get(r.getId());
                    if (ObjectUtil.isNotEmpty(manageRole)) {
                        r.setAllocatable(manageRole.getAllocatable());
                        r.setManageable(manageRole.getManageable());
                        r.setReadable(manageRole.getReadable());
                    }
                });
            }
            return roles;
        } catch (Exception e) {
            // Any failure is rethrown wrapped in ServiceException.
            throw new ServiceException(e);
        }
    }

    @Override
    public Map<String, SysBizManageRole> queryBindRolesAuth(List<String> bizIds) {
        return sysManagerMapper.queryBindRolesAuth(bizIds);
    }

    /**
     * 批量绑定角色与业务表关联
     *
     * @param bizManageId
     * @param roleIds
     * @param map
     */
    @Override
    public void bindRoles(String bizManageId, String roleIds, Map<String, ManagerAuthDTO> map) {
        LambdaQueryWrapper<SysBizManageRole> bindWrapper = Wrappers.lambdaQuery();
        bindWrapper.eq(SysBizManageRole::getBizManageId, bizManageId);
        // Deleting first means a blank roleIds removes all role bindings for this business id and
        // inserts none.
        this.remove(bindWrapper);
        if (StrUtil.isBlank(roleIds)) {
            return;
        }
        List<String> idList = Arrays.asList(roleIds.split(","));
        List<SysBizManageRole> bizManageRoles = new ArrayList<>();
        for (String id : idList) {
            SysBizManageRole bizManageRole = new SysBizManageRole();
            bizManageRole.setRoleId(id);
            bizManageRole.setBizManageId(bizManageId);
            // Given roleIds "r1,r2" and a map with only r1, r1 copies the caller's flags and r2
            // takes the defaults below; with a null map every row is defaulted.
            if (map != null && map.containsKey(id)) {
                ManagerAuthDTO auth = map.get(id);
                bizManageRole.setReadable(auth.getReadable());
                bizManageRole.setManageable(auth.getManageable());
                bizManageRole.setAllocatable(auth.getAllocatable());
            } else {
                // Roles not listed in the map get all three flags set to 1.
                bizManageRole.setReadable(1);
                bizManageRole.setManageable(1);
                bizManageRole.setAllocatable(1);
            }
            bizManageRoles.add(bizManageRole);
        }
        // A single batch insert stores every row, one per id in roleIds, duplicates included.
        this.saveBatch(bizManageRoles);
    }

}
