/*
 * Maintains menu records per system. It creates and updates menus with a name check and a default
 * order, deletes subtrees together with their role and tenant links, reorders siblings and builds
 * trees from flat lists. Reads combine the menu table with tenant-menu rows for isolation flags
 * and, for users below superAdmin, a role-based mapper query. The private siblings query serves
 * both new sort numbers and sortUp. toTree nests any flat list by pid.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.mapper.SysMenuMapper;
import com.garralin.jckj.biz.mapper.SysRoleMenuMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysTenantMenuMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.sys.SysMenuService;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 菜单服务实现类。菜单分组 group：0 系统菜单，1 用户中心菜单
 * </p>
 */
@Service
public class SysMenuServiceImpl extends MPJBaseServiceImpl<SysMenuMapper, SysMenu>
        implements SysMenuService, ISaasEntityService<SysMenu> {

    @Autowired
    private SysSystemMapper sysSystemMapper;
    @Autowired
    private SysRoleMenuMapper sysRoleMenuMapper;
    @Autowired
    private SysTenantMenuMapper sysTenantMenuMapper;

    /**
     * 同一系统同一父菜单下名称唯一；新菜单排在同级最后
     */
    @Override
    public void saveOrUp(SysMenu model) throws Exception {
        LambdaQueryWrapper<SysMenu> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysMenu::getSystemId, model.getSystemId());
        wrapper.eq(SysMenu::getName, model.getName());
        // pid is filtered only when present, so a top-level menu's name is checked across the
        // whole system, not just among top-level menus.
        wrapper.eq(StrUtil.isNotBlank(model.getPid()), SysMenu::getPid, model.getPid());
        // On update the record's own id is excluded, so saving under an unchanged name is not
        // counted as a duplicate.
        wrapper.ne(StrUtil.isNotBlank(model.getId()), SysMenu::getId, model.getId());
        if (this.count(wrapper) > 0) {
            throw new ServiceException("菜单【" + model.getName() + "】已存在！");
        }
        if (StrUtil.isBlank(model.getId())) {
            wrapperEntity(model);
            if (model.getSort() == null) {
                // Sort is the sibling count plus one, taken before saving: with three siblings
                // stored, the new menu gets 4.
                model.setSort(siblings(model.getPid(), model.getSystemId()).size() + 1);
            }
        }
        this.saveOrUpdate(model);
    }

    @Override
    public List<SysMenu> queryMenuTree(String systemId, Integer type) {
        return toTree(queryMenuList(systemId, type));
    }

    /**
     * 系统的菜单，isolate 取当前租户的资源隔离设置
     */
    @Override
    public List<SysMenu> queryMenuList(String systemId, Integer type) {
        // A null type lists menus of every group.
        List<SysMenu> menus = this.list(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getSystemId, systemId)
                .eq(type != null, SysMenu::getGroup, type).orderByAsc(SysMenu::getSort));
        // Only this tenant's rows for this system with isolate 1 count. Every other menu gets 0,
        // including menus that have no tenant row.
        List<String> isolateIds = sysTenantMenuMapper.selectList(Wrappers.lambdaQuery(SysTenantMenu.class)
                .eq(SysTenantMenu::getTenantid, getTenantId()).eq(SysTenantMenu::getSystemid, systemId).eq(SysTenantMenu::getIsolate, 1))
                .stream().map(SysTenantMenu::getMenuid).collect(Collectors.toList());
        menus.forEach(m -> m.setIsolate(isolateIds.contains(m.getId()) ? 1 : 0));
        return menus;
    }

    /**
     * 删除菜单及其下级菜单，并清除角色、租户与它们的关联
     */
    @Override
    @Transactional
    public void deleteMenu(String menuId) throws Exception {
        // Children are deleted first, depth first, so each descendant's role and tenant links are
        // removed before its own row. The outer call's transaction covers the recursive calls.
        for (SysMenu child : this.list(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getPid, menuId))) {
            deleteMenu(child.getId());
        }
        sysRoleMenuMapper.delete(Wrappers.lambdaQuery(SysRoleMenu.class).eq(SysRoleMenu::getMenuid, menuId));
        sysTenantMenuMapper.delete(Wrappers.lambdaQuery(SysTenantMenu.class).eq(SysTenantMenu::getMenuid, menuId));
        this.removeById(menuId);
    }

    /**
     * direction：1 置顶，2 上移，3 下移，4 置底；同级菜单重新从 1 编号（最后一个参数不参与）
     */
    @Override
    public void sortUp(Integer direction, String menuId, String parentId, String systemId, Integer type) throws Exception {
        List<SysMenu> menus = siblings(parentId, systemId);
        int index = menus.stream().map(SysMenu::getId).collect(Collectors.toList()).indexOf(menuId);
        // A menuId that is not among the siblings leaves every sort value unchanged.
        if (index < 0) {
            return;
        }
        // Example with siblings [A,B,C,D] and C at index 2. Removing C leaves [A,B,D]. Moving down
        // (3) gives min(3,3)=3 and the result [A,B,D,C]. Moving up (2) gives max(1,0)=1 and the
        // result [A,C,B,D].
        SysMenu menu = menus.remove(index);
        switch (direction) {
            case 1:
                index = 0;
                break;
            case 2:
                index = Math.max(index - 1, 0);
                break;
            case 3:
                index = Math.min(index + 1, menus.size());
                break;
            case 4:
                index = menus.size();
                break;
            // An unknown direction reinserts the menu at its old index, so only the renumbering
            // takes effect.
            default:
                break;
        }
        menus.add(index, menu);
        // Renumbering from 1 replaces any gaps or duplicates in the stored sort values with 1..n.
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).setSort(i + 1);
        }
        this.updateBatchById(menus);
    }

    /**
     * 设为所在系统的默认菜单
     */
    @Override
    public void setDefault(String id) {
        SysMenu menu = this.getById(id);
        // The flag is cleared on every menu of the system before it is set on this one. Running
        // the updates in the other order would undo the set.
        this.update(Wrappers.lambdaUpdate(SysMenu.class).set(SysMenu::getIsdefault, 0).eq(SysMenu::getSystemId, menu.getSystemId()));
        this.update(Wrappers.lambdaUpdate(SysMenu.class).set(SysMenu::getIsdefault, 1).eq(SysMenu::getId, id));
    }

    @Override
    public List<SysMenu> queryUserMenusList(String systemKey, Integer type) {
        SysSystem system = sysSystemMapper.selectOne(Wrappers.lambdaQuery(SysSystem.class).eq(SysSystem::getKey, systemKey));
        // An unknown system key yields an empty list rather than null.
        return system == null ? new ArrayList<>() : userMenus(system.getId(), type, true);
    }

    @Override
    public List<SysMenu> queryUserMenuTree(String systemKey, Integer type) {
        return toTree(queryUserMenusList(systemKey, type));
    }

    @Override
    public SysMenu queryMenuByKey(String menuKey, String systemId) {
        // With false, getOne returns the first match instead of failing when several menus share
        // the key. A blank systemId searches all systems.
        return this.getOne(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getKey, menuKey)
                .eq(StrUtil.isNotBlank(systemId), SysMenu::getSystemId, systemId), false);
    }

    /**
     * 设置租户下菜单的资源隔离，租户未绑定该菜单时新增绑定
     */
    @Override
    public void setIsolate(String menuId, String tenantId, boolean isolate) {
        // The existing row is matched on tenant and menu only, not on system.
        SysTenantMenu tenantMenu = sysTenantMenuMapper.selectOne(Wrappers.lambdaQuery(SysTenantMenu.class)
                .eq(SysTenantMenu::getTenantid, tenantId).eq(SysTenantMenu::getMenuid, menuId));
        if (tenantMenu == null) {
            tenantMenu = new SysTenantMenu();
            tenantMenu.setTenantid(tenantId);
            tenantMenu.setMenuid(menuId);
            // The system id is copied from the menu so that queryMenuList's systemid filter finds
            // the new row.
            tenantMenu.setSystemid(this.getById(menuId).getSystemId());
        }
        tenantMenu.setIsolate(isolate ? 1 : 0);
        // A new row has no id yet, which selects insert; a row that was found is updated.
        if (tenantMenu.getId() == null) {
            sysTenantMenuMapper.insert(tenantMenu);
        } else {
            sysTenantMenuMapper.updateById(tenantMenu);
        }
    }

    /**
     * 系统菜单树(menu，分组0)与用户中心菜单树(uCenterMenu，分组1)；byUser 时只含当前用户角色有权的菜单
     */
    @Override
    public HashMap<String, Object> queryUserSystemMenus(String systemId, boolean byUser) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("menu", toTree(userMenus(systemId, 0, byUser)));
        result.put("uCenterMenu", toTree(userMenus(systemId, 1, byUser)));
        return result;
    }

    /**
     * 沿关联菜单(relMenuId)找到注册该功能的菜单
     */
    @Override
    public SysMenu queryRegisterMenu(String menuId) {
        SysMenu menu = this.getById(menuId);
        // Follows relMenuId links until a menu has no link or links to itself. A link to a missing
        // menu ends the loop with null.
        while (menu != null && StrUtil.isNotBlank(menu.getRelMenuId()) && !menu.getRelMenuId().equals(menu.getId())) {
            menu = this.getById(menu.getRelMenuId());
        }
        return menu;
    }

    /**
     * 超级管理员或 byUser 为 false 时取系统全部菜单
     */
    private List<SysMenu> userMenus(String systemId, Integer group, boolean byUser) {
        // Other users, when byUser is true, get only the menus their roles grant, through the
        // mapper's role query for the current user id.
        if (!byUser || getUserLevel() == RoleLevelEnum.superAdmin) {
            return this.list(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getSystemId, systemId)
                    .eq(SysMenu::getGroup, group).orderByAsc(SysMenu::getSort));
        }
        return baseMapper.queryUserSystemMenuByRole(CommonLoginUserUtil.getUserId(), systemId, group);
    }

    private List<SysMenu> siblings(String pid, String systemId) {
        // A blank pid selects top-level menus (pid IS NULL); otherwise pid must match exactly.
        return this.list(Wrappers.lambdaQuery(SysMenu.class).eq(SysMenu::getSystemId, systemId)
                .eq(StrUtil.isNotBlank(pid), SysMenu::getPid, pid).isNull(StrUtil.isBlank(pid), SysMenu::getPid)
                .orderByAsc(SysMenu::getSort));
    }

    /**
     * 父菜单不在列表中的菜单为顶层
     */
    private List<SysMenu> toTree(List<SysMenu> menus) {
        List<String> ids = menus.stream().map(SysMenu::getId).collect(Collectors.toList());
        // Only menus whose parent is in the list are grouped, and each group keeps the input's
        // sort order. A menu without children gets null, not an empty list.
        Map<String, List<SysMenu>> children = menus.stream().filter(m -> ids.contains(m.getPid()))
                .collect(Collectors.groupingBy(SysMenu::getPid));
        menus.forEach(m -> m.setChildren(children.get(m.getId())));
        // A menu whose parent is absent becomes a root, including one whose parent was filtered
        // out by role, so a partial list still yields every entry.
        return menus.stream().filter(m -> !ids.contains(m.getPid())).collect(Collectors.toList());
    }
}
