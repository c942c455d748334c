/*
 * Manages which menus and sub-functions a role holds within one system. Queries join the link
 * tables to the menu or sub-function tables. Saves delete the role's links whose menu or
 * sub-function belongs to that system, then insert the checked ids, so links in other systems are
 * left untouched.
 */
package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.garralin.jckj.biz.entity.SysRoleSubfunction;
import com.garralin.jckj.biz.entity.SysSubFunction;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.mapper.SysMenuMapper;
import com.garralin.jckj.biz.mapper.SysRoleMenuMapper;
import com.garralin.jckj.biz.mapper.SysRoleSubfunctionMapper;
import com.garralin.jckj.biz.mapper.SysSubFunctionMapper;
import com.garralin.jckj.biz.service.sys.SysRoleMenuService;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色菜单关联 服务实现类
 * </p>
 */
@Service
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuMapper, SysRoleMenu> implements SysRoleMenuService {

    @Autowired
    private SysMenuMapper sysMenuMapper;
    @Autowired
    private SysSubFunctionMapper sysSubFunctionMapper;
    @Autowired
    private SysRoleSubfunctionMapper sysRoleSubfunctionMapper;

    /**
     * 角色在该系统下已关联的菜单
     */
    @Override
    public List<SysMenu> queryRelateMenus(String roleId, String systemId) {
        MPJLambdaWrapper<SysMenu> wrapper = MPJWrappers.lambdaJoin();
        wrapper.selectAll(SysMenu.class);
        // The inner join keeps only menus that have a link row for the role.
        wrapper.innerJoin(SysRoleMenu.class, SysRoleMenu::getMenuid, SysMenu::getId);
        wrapper.eq(SysRoleMenu::getRoleid, roleId);
        wrapper.eq(SysMenu::getSystemId, systemId);
        wrapper.orderByAsc(SysMenu::getSort);
        return sysMenuMapper.selectJoinList(SysMenu.class, wrapper);
    }

    @Override
    public List<SysSubFunction> queryRelateSubFunctions(String roleId, String serverKey) {
        MPJLambdaWrapper<SysSubFunction> wrapper = MPJWrappers.lambdaJoin();
        wrapper.selectAll(SysSubFunction.class);
        wrapper.innerJoin(SysRoleSubfunction.class, SysRoleSubfunction::getSubfunctionid, SysSubFunction::getId);
        // The system is matched by key rather than id, through a second join on the sub-function's
        // system id.
        wrapper.innerJoin(SysSystem.class, SysSystem::getId, SysSubFunction::getSystemId);
        wrapper.eq(SysRoleSubfunction::getRoleid, roleId);
        wrapper.eq(SysSystem::getKey, serverKey);
        return sysSubFunctionMapper.selectJoinList(SysSubFunction.class, wrapper);
    }

    /**
     * 先清除角色在该系统下的菜单，再保存勾选的菜单
     */
    @Override
    public void saveRoleMenus(String roleId, String systemId, List<String> menusChecked) {
        // The removal is scoped to this system's menus, so the role keeps its menus in other
        // systems. The checked ids are then saved as given.
        removeRelateMenus(roleId, systemId);
        this.saveBatch(menusChecked.stream().map(menuId -> {
            SysRoleMenu roleMenu = new SysRoleMenu();
            roleMenu.setRoleid(roleId);
            roleMenu.setMenuid(menuId);
            return roleMenu;
        }).collect(Collectors.toList()));
    }

    @Override
    public void saveRoleSubFunctions(String roleId, String systemId, List<String> subFunctionsChecked) {
        // The ids of all sub-functions in the system define the scope of the deletion.
        List<String> systemFunctionIds = sysSubFunctionMapper.selectList(Wrappers.lambdaQuery(SysSubFunction.class)
                .eq(SysSubFunction::getSystemId, systemId)).stream().map(SysSubFunction::getId).collect(Collectors.toList());
        // When the system has no sub-functions there is nothing to delete.
        if (!systemFunctionIds.isEmpty()) {
            sysRoleSubfunctionMapper.delete(Wrappers.lambdaQuery(SysRoleSubfunction.class)
                    .eq(SysRoleSubfunction::getRoleid, roleId).in(SysRoleSubfunction::getSubfunctionid, systemFunctionIds));
        }
        // An empty selection stops after the deletion, which leaves the role with no sub-functions
        // in this system.
        if (subFunctionsChecked.isEmpty()) {
            return;
        }
        // Ids are first resolved to records so that each link also stores the sub-function's menu
        // id. Ids with no record are dropped. Rows are inserted one at a time.
        sysSubFunctionMapper.selectBatchIds(subFunctionsChecked).forEach(function -> {
            SysRoleSubfunction roleSubfunction = new SysRoleSubfunction();
            roleSubfunction.setRoleid(roleId);
            roleSubfunction.setMenuId(function.getMenuId());
            roleSubfunction.setSubfunctionid(function.getId());
            sysRoleSubfunctionMapper.insert(roleSubfunction);
        });
    }

    @Override
    public void removeRelateMenus(String roleId, String systemId) {
        // The role's links are narrowed to the ids of this system's menus; a system without menus
        // deletes nothing.
        List<String> menuIds = sysMenuMapper.selectList(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getSystemId, systemId))
                .stream().map(SysMenu::getId).collect(Collectors.toList());
        if (!menuIds.isEmpty()) {
            this.remove(Wrappers.lambdaQuery(SysRoleMenu.class).eq(SysRoleMenu::getRoleid, roleId).in(SysRoleMenu::getMenuid, menuIds));
        }
    }
}
