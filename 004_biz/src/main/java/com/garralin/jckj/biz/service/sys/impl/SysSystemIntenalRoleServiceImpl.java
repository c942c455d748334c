/*
 * Keeps a set of built-in roles for each system and spreads them to tenants. A role becomes
 * built-in through a SysSystemIntenalRole row. Saving those rows copies each role by name into
 * every tenant that owns the system, under one group role per tenant named
 * INTENAL_ROLE_GROUP_NAME. The copies are then linked to the system and given menu permissions
 * from a query on the source role ids. Tenant copies are always found again by role name plus
 * tenant id, so the name is what ties a source role to its copies. Deleting walks the same chain
 * backwards: user-role links, tenant roles, role-system links, then role menus.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.constants.TenantConstants;
import com.garralin.jckj.biz.dto.SysRoleTplDTO;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysRoleMenu;
import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysSystemIntenalRole;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysRoleMenuMapper;
import com.garralin.jckj.biz.mapper.SysSystemIntenalRoleMapper;
import com.garralin.jckj.biz.mapper.SysTenantSystemMapper;
import com.garralin.jckj.biz.mapper.SysUserRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserTenantMapper;
import com.garralin.jckj.biz.service.sys.SysRoleMenuService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SysRoleSystemService;
import com.garralin.jckj.biz.service.sys.SysSystemIntenalRoleService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The base class supplies list, saveOrUpdateBatch and removeByIds over SysSystemIntenalRole rows,
 * plus the baseMapper that runs the template menu query.
 */
@Service
public class SysSystemIntenalRoleServiceImpl extends
        ServiceImpl<SysSystemIntenalRoleMapper, SysSystemIntenalRole> implements SysSystemIntenalRoleService {

    private static final Logger log = LoggerFactory.getLogger(SysSystemIntenalRoleServiceImpl.class);
    /**
     * This name is the per-tenant group role's name, key and remark, the allname of every copied
     * role, and a key in the name map. A source role with this same name would collide with the
     * group role.
     */
    private final static String INTENAL_ROLE_GROUP_NAME = "内置角色";

    @Autowired
    private SysRoleMapper sysRoleMapper;

    @Autowired
    private SysRoleService sysRoleService;

    @Autowired
    private SysUserRoleMapper sysUserRoleMapper;

    @Autowired
    private SysRoleMenuMapper sysRoleMenuMapper;

    @Autowired
    private SysRoleMenuService sysRoleMenuService;

    @Autowired
    private SysUserRoleService sysUserRoleService;

    @Autowired
    private SysUserTenantMapper sysUserTenantMapper;

    @Autowired
    private SysRoleSystemService sysRoleSystemService;

    @Autowired
    private SysTenantSystemMapper sysTenantSystemMapper;


    /**
     * A null or empty roleIdList adds no IN clause, so every row of the system comes back. The
     * tenant binding methods rely on this by passing null.
     */
    @Override
    public List<SysSystemIntenalRole> getSystemIntenalRoles(String systemId, List<String> roleIdList) {
        LambdaQueryWrapper<SysSystemIntenalRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysSystemIntenalRole::getSystemid, systemId);
        if (ObjectUtil.isNotEmpty(roleIdList)) {
            wrapper.in(SysSystemIntenalRole::getRoleid, roleIdList);
        }
        return this.list(wrapper);
    }

    /**
     * 查询内置角色
     *
     * @param systemId
     * @param filterParam
     * @param sortParam
     * @param page
     * @param size
     * @return
     */
    @Override
    public IPage<SysRole> queryIntenalRoles(String systemId, String filterParam, String sortParam, Integer page, Integer size) {

        // Page takes primitive numbers, so a null page or size fails while unboxing.
        Page<SysRole> pages = new Page<>(page, size);
        // This sort string is used only when the caller gives none; its format is whatever
        // MPJQueryMapperUtil parses.
        if (ObjectUtil.isEmpty(sortParam)) {
            sortParam = "SORT_sort_AES";
        }
        MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, sortParam);

        // With no systemId there is no system filter, so roles built in for any system are listed.
        if (ObjectUtil.isNotEmpty(systemId)) {
            queryWrapper.eq(SysSystemIntenalRole::getSystemid, systemId);
        }
        // The join is a left join, so this check keeps only roles that have a built-in row.
        // Without a systemId, a role built in for two systems yields one row per system.
        queryWrapper.isNotNull(SysSystemIntenalRole::getRoleid);
        return sysRoleMapper.selectPage(pages, queryWrapper);
    }

    /**
     * 保存系统内置角色
     *
     * @param systemId
     * @param roleIdList
     */
    @Override
    public void saveIntenalRoles(String systemId, List<String> roleIdList) {

        //角色id不为空
        if (ObjectUtil.isNotEmpty(roleIdList)) {
            // Only type-1 roles among the given ids are accepted; ids that match nothing just drop
            // out.
            LambdaQueryWrapper<SysRole> wrap = Wrappers.lambdaQuery();
            wrap.eq(SysRole::getType, 1);
            wrap.in(SysRole::getId, roleIdList);
            List<SysRole> roles = sysRoleMapper.selectList(wrap);
            if (ObjectUtil.isNotEmpty(roles)) {
                //检查角色所属系统
                roles.removeIf(r -> {
                    List<SysSystem> list = sysRoleSystemService.queryRoleSystems(r.getId(), false);
                    return !ObjectUtil.isNotEmpty(list) || !list.stream().anyMatch(s -> s.getId().equals(systemId));
                });
                List<SysSystemIntenalRole> list = new ArrayList<>();
                // Each row is built from the system id, the role id and the role name; the name is
                // later used to find tenant copies.
                roles.forEach(role -> list.add(new SysSystemIntenalRole(systemId, role.getId(), role.getName())));
                this.saveOrUpdateBatch(list);

                //新增租户默认系统内置角色
                saveTenantIntenalRole(null, systemId, roles);
            }
        }

    }

    /**
     * 移除内置角色
     *
     * @param systemId
     * @param roleIdList
     */
    @Override
    public void deleteIntenalRoles(String systemId, List<String> roleIdList) {

        if (ObjectUtil.isNotEmpty(roleIdList)) {

            // Reloads the rows to get their own ids. Given role ids that are not built-in for this
            // system drop out here.
            List<SysSystemIntenalRole> list = getSystemIntenalRoles(systemId, roleIdList);
            if (ObjectUtil.isNotEmpty(list)) {
                List<String> ids = list.stream().map(SysSystemIntenalRole::getId).collect(Collectors.toList());
                if (ObjectUtil.isNotEmpty(ids)) {

                    //删除关联角色
                    this.removeByIds(ids);

                    //删除租户关联角色数据
                    clearTenantIntenalRole(null, systemId, list);
                }

            }
        }


    }

    /**
     * 挂接租户用户内置角色
     *
     * @param tenantId
     * @param systemIds
     * @param userId    指定用户，若为空，默认为租户所有用户
     */
    @Override
    public void bindTenantUserIntenalRole(String tenantId, List<String> systemIds, String userId) {

        List<SysTenantSystem> systems;
        // Given ids are wrapped one per system; only getSystemid is read from each below. With no
        // ids, every system of the tenant is used.
        if (ObjectUtil.isNotEmpty(systemIds)) {
            systems = systemIds.stream().map(SysTenantSystem::SysTenantSystemS).collect(Collectors.toList());
        } else {
            systems = getTenantSystems(tenantId);
        }

        if (ObjectUtil.isNotEmpty(systems)) {

            systems.forEach(s -> {

                //获取内置角色
                List<SysSystemIntenalRole> list = getSystemIntenalRoles(s.getSystemid(), null);
                if (ObjectUtil.isNotEmpty(list)) {

                    //查询租户所有的内置角色
                    List<String> roleNames = list.stream().map(SysSystemIntenalRole::getRolename).collect(Collectors.toList());
                    // Tenant copies are matched by the built-in role names. The group role's name
                    // is not among them, so users are never bound to it.
                    List<SysRole> roleList = getTenantRole(tenantId, roleNames);
                    if (ObjectUtil.isNotEmpty(roleList)) {

                        List<String> roles = roleList.stream().map(SysRole::getId).collect(Collectors.toList());

                        //挂接租户用户内置角色
                        saveTenantAdminUserIntenalRole(tenantId, userId, roles);

                    }
                }

            });
        }
    }

    /**
     * 解除租户用户内置角色
     *
     * @param tenantId
     * @param systemIds
     * @param userId
     */
    @Override
    public void removeTenantUserIntenalRole(String tenantId, List<String> systemIds, String userId) {
        List<SysTenantSystem> systems;
        if (ObjectUtil.isNotEmpty(systemIds)) {
            systems = systemIds.stream().map(SysTenantSystem::SysTenantSystemS).collect(Collectors.toList());
        } else {
            systems = getTenantSystems(tenantId);
        }

        if (ObjectUtil.isNotEmpty(systems)) {

            systems.forEach(s -> {

                //获取内置角色
                List<SysSystemIntenalRole> list = getSystemIntenalRoles(s.getSystemid(), null);
                if (ObjectUtil.isNotEmpty(list)) {

                    //查询租户所有的内置角色
                    List<String> roleNames = list.stream().map(SysSystemIntenalRole::getRolename).collect(Collectors.toList());
                    // Same name matching as binding, so only the tenant's copies are unlinked. The
                    // user rows themselves are never deleted.
                    List<SysRole> roleList = getTenantRole(tenantId, roleNames);
                    if (ObjectUtil.isNotEmpty(roleList)) {

                        List<String> roles = roleList.stream().map(SysRole::getId).collect(Collectors.toList());

                        //解除租户用户内置角色
                        removeTenantAdminUserRole(tenantId, userId, roles);

                    }
                }

            });
        }
    }

    /**
     * 挂接租户系统内置角色
     *
     * @param tenantId
     * @param systemIdList
     */
    @Override
    public void bindTenantSystemIntenalRole(String tenantId, List<String> systemIdList) {

        //先删除
        removeTenantSystemIntenalRole(tenantId, systemIdList);
        //新增
        saveTenantSystemIntenalRole(tenantId, systemIdList);

    }

    /**
     * 新增租户的系统默认内置角色
     *
     * @param tenantId
     * @param systemId
     * @param roles
     */
    public void saveTenantIntenalRole(String tenantId, String systemId, List<SysRole> roles) {

        //新增租户内置角色组
        SysRole intenal = new SysRole();
        // The group role is level 1 and type 0. Its pid is left unset, while copied roles become
        // level 2 children of it.
        intenal.setLevel(1);
        intenal.setType(0);
        intenal.setBz(INTENAL_ROLE_GROUP_NAME);
        intenal.setKey(INTENAL_ROLE_GROUP_NAME);
        intenal.setName(INTENAL_ROLE_GROUP_NAME);


        // Keys are role names: the group role plus each source role. Duplicate source names keep
        // the last role, and a source named like the group replaces the group role.
        Map<String, SysRole> roleMap = new HashMap<>();
        List<String> tpRoles = new ArrayList<>();
        roleMap.put(INTENAL_ROLE_GROUP_NAME, intenal);
        roles.forEach(r -> {
            // Source ids are captured here, before the loop below nulls each role's id. They feed
            // the menu template query.
            tpRoles.add(r.getId());
            roleMap.put(r.getName(), r);
        });

        List<SysTenantSystem> tenantSystems;
        // A given tenant limits the copy to that tenant; otherwise every tenant that owns the
        // system gets one.
        if (ObjectUtil.isNotEmpty(tenantId)) {
            tenantSystems = Collections.singletonList(SysTenantSystem.SysTenantSystemT(tenantId));
        } else {
            tenantSystems = getSystemTenants(systemId);
        }

        if (ObjectUtil.isNotEmpty(tenantSystems)) {

            tenantSystems.forEach(tenant -> {
                List<String> roleIds = new ArrayList<>();
                List<String> roleNames = new ArrayList<>();

                //先查询租户是否已存在这些角色
                List<SysRole> roleList = getTenantRole(tenant.getTenantid(), roleMap.keySet());
                // Reuses the tenant's existing group role id as the parent id. If the tenant has
                // none, a new snowflake id is used both as the group's id and as the children's
                // pid. orElse builds that id even when unused.
                String pid = roleList.stream().filter(e -> ObjectUtil.equal(INTENAL_ROLE_GROUP_NAME, e.getName())).map(SysRole::getId).findFirst().orElse(IdUtil.getSnowflakeNextIdStr());
                // roleIds starts with every existing match, the group role included, so menu
                // rebuilding covers old copies as well as new ones.
                roleList.forEach(e -> {
                    roleIds.add(e.getId());
                    roleNames.add(e.getName());
                });

                //过滤差集
                List<String> needAdd = roleMap.keySet().stream().filter(e -> !roleNames.contains(e)).collect(Collectors.toList());

                // Example: keys {group, A, B} where the tenant already has the group and A, so
                // only B is added. B gets the tenant id, allname set to the group name, a null id,
                // level 2, and pid set to the existing group id.
                List<SysRole> batch = new ArrayList<>();
                needAdd.forEach(r -> {
                    SysRole role = roleMap.get(r);
                    // This changes the caller's SysRole objects in place. The same objects are
                    // reused for each tenant, which is why the id is reset on every pass.
                    role.setTenantid(tenant.getTenantid());
                    role.setAllname(INTENAL_ROLE_GROUP_NAME);
                    role.setId(null);
                    if (ObjectUtil.notEqual(INTENAL_ROLE_GROUP_NAME, r)) {
                        role.setLevel(2);
                        role.setPid(pid);
                    } else {
                        // The group role takes the id chosen above, so the pid of children in the
                        // same batch points at it.
                        role.setId(pid);
                    }
                    batch.add(role);
                });

                sysRoleService.saveBatch(batch);

                List<String> addIds = new ArrayList<>();
                // Ids are read after saveBatch has stored the roles. Only new non-group copies get
                // system links; existing copies and the group role get none here.
                batch.forEach(e -> {
                    if (ObjectUtil.notEqual(INTENAL_ROLE_GROUP_NAME, e.getName())) {
                        addIds.add(e.getId());
                        roleIds.add(e.getId());
                    }
                });

                //内置角色所属系统
                saveSystemIntenalRole(systemId, addIds);

                //新增默认系统角色菜单权限
                saveMenuIntenalRole(systemId, tpRoles, roleIds);
            });
        }

    }

    /**
     * 保存内置角色所属系统
     *
     * @param systemId
     * @param roles
     */
    private void saveSystemIntenalRole(String systemId, Collection<String> roles) {

        // An empty or null collection writes nothing.
        if (ObjectUtil.isNotEmpty(roles)) {
            List<SysRoleSystem> datalist = new ArrayList<>();
            roles.forEach(r -> {
                SysRoleSystem data = new SysRoleSystem();
                data.setSystemid(systemId);
                data.setRoleid(r);
                datalist.add(data);
            });
            // Writes one row per role, pairing the role with the system.
            sysRoleSystemService.saveOrUpdateBatch(datalist);
        }
    }

    /**
     * 保存默认内置角色菜单权限
     *
     * @param systemId
     * @param tpRoles
     * @param roles
     */
    private void saveMenuIntenalRole(String systemId, List<String> tpRoles, Collection<String> roles) {

        //先清除角色菜单
        removeSystemRoleMenus(systemId, roles);

        // The old menu rows of these roles for this system are cleared first, so the template rows
        // replace them instead of being added on top.
        List<SysRoleTplDTO> list = baseMapper.selectRoleMenusFromTpRole(systemId, tpRoles, roles);
        if (ObjectUtil.isNotEmpty(list)) {
            // Each template row is converted with toSysRoleMenu and stored as a new role-menu row.
            List<SysRoleMenu> datalist = list.stream().map(SysRoleTplDTO::toSysRoleMenu).collect(Collectors.toList());
            sysRoleMenuService.saveBatch(datalist);
        }
    }


    /**
     * 租户下管理员用户内置角色
     *
     * @param tenantId
     * @param userId
     * @param roles
     */
    private void saveTenantAdminUserIntenalRole(String tenantId, String userId, Collection<String> roles) {

        List<SysUserTenant> users;
        // A given userId is wrapped as the only user; otherwise every user linked to the tenant is
        // processed.
        if (ObjectUtil.isNotEmpty(userId)) {
            users = Collections.singletonList(new SysUserTenant(userId));
        } else {
            //查询租户下所有用户
            users = getTenantUsers(tenantId);
        }

        if (ObjectUtil.isNotEmpty(users)) {

            users.forEach(u -> {

                LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(SysUserRole::getUserid, u.getUserid());
                // roles must be non-empty, since it goes into an IN clause. Callers only pass
                // lists they have checked as not empty.
                wrapper.in(SysUserRole::getRoleid, roles);

                List<SysUserRole> list = sysUserRoleMapper.selectList(wrapper);

                List<String> roleIds = list.stream().map(SysUserRole::getRoleid).collect(Collectors.toList());
                // Only missing links are inserted. For example, roles [r1, r2] for a user who
                // already has r1 gives needAdd = [r2].
                List<String> needAdd = roles.stream().filter(r -> !roleIds.contains(r)).collect(Collectors.toList());

                if (ObjectUtil.isNotEmpty(needAdd)) {

                    List<SysUserRole> datalist = new ArrayList<>();
                    needAdd.forEach(r -> {
                        SysUserRole data = new SysUserRole();
                        data.setRoleid(r);
                        data.setUserid(u.getUserid());
                        datalist.add(data);
                    });
                    sysUserRoleService.saveOrUpdateBatch(datalist);

                }
            });
        }
    }

    /**
     * 清除租户系统内置角色
     *
     * @param tenantId
     * @param systemId
     * @param list
     */
    public void clearTenantIntenalRole(String tenantId, String systemId, List<SysSystemIntenalRole> list) {

        List<SysTenantSystem> tenantSystems;
        // Same tenant scope rule as when saving: one given tenant, or every tenant owning the
        // system.
        if (ObjectUtil.isNotEmpty(tenantId)) {
            tenantSystems = Collections.singletonList(SysTenantSystem.SysTenantSystemT(tenantId));
        } else {
            tenantSystems = getSystemTenants(systemId);
        }

        if (ObjectUtil.isNotEmpty(tenantSystems)) {
            // The rows hold source role ids. Their names are loaded by id, and ids with no role
            // record drop out.
            List<String> ids = list.stream().map(SysSystemIntenalRole::getRoleid).collect(Collectors.toList());
            if (ObjectUtil.isNotEmpty(ids)) {
                List<SysRole> roles = sysRoleMapper.selectBatchIds(ids);
                if (ObjectUtil.isNotEmpty(roles)) {
                    List<String> roleNames = roles.stream().map(SysRole::getName).collect(Collectors.toList());
                    tenantSystems.forEach(tenant -> {

                        //查询租户所有角色
                        List<SysRole> roleList = getTenantRole(tenant.getTenantid(), roleNames);
                        if (ObjectUtil.isNotEmpty(roleList)) {
                            // Order per tenant: unlink all tenant users, delete the copies within
                            // this tenant only, drop their system links, then their menu rows for
                            // this system. The group role is never deleted, since its name is not
                            // in roleNames.
                            List<String> roleIds = roleList.stream().map(SysRole::getId).collect(Collectors.toList());

                            //删除租户用户的内置角色
                            removeTenantAdminUserRole(tenant.getTenantid(), null, roleIds);

                            //删除租户内置角色
                            removeTenantRole(tenant.getTenantid(), roleIds);

                            //删除系统内置角色
                            removeSystemRole(systemId, roleIds);

                            //移除角色菜单权限关联
                            removeSystemRoleMenus(systemId, roleIds);
                        }

                    });
                }
            }

        }
    }


    /**
     * 清除租户内置角色
     *
     * @param tenantId
     * @param systems
     */
    public void removeTenantSystemIntenalRole(String tenantId, Collection<String> systems) {

        // systems must be non-null. A system with no built-in rows gives an empty list, which
        // clearTenantIntenalRole turns into no work.
        systems.forEach(s -> {

            List<SysSystemIntenalRole> list = getSystemIntenalRoles(s, null);
            clearTenantIntenalRole(tenantId, s, list);

        });
    }

    /**
     * 新增租户系统内置角色
     *
     * @param systems
     */
    public void saveTenantSystemIntenalRole(String tenantId, Collection<String> systems) {

        systems.forEach(s -> {

            //1、获取系统角色
            List<SysSystemIntenalRole> roleList = getSystemIntenalRoles(s, null);
            // Systems with no built-in rows are skipped.
            if(ObjectUtil.isNotEmpty(roleList)) {
                List<String> roleNames = roleList.stream().map(SysSystemIntenalRole::getRolename).collect(Collectors.toList());

                //2、获取默认系统角色,租户为0的角色
                List<SysRole> roles = getTenantRole(TenantConstants.AdminTenantId, roleNames);
                // Source roles are the roles of TenantConstants.AdminTenantId that carry the
                // built-in names. Only those found there are copied into the tenant.
                if (ObjectUtil.isNotEmpty(roles)) {

                    //复制默认系统角色到租户
                    saveTenantIntenalRole(tenantId, s, roles);
                }
            }
        });

    }

    /**
     * 根据角色名称查询租户的角色
     *
     * @param tenantId
     * @param roles
     * @return
     */
    public List<SysRole> getTenantRole(String tenantId, Collection<String> roles) {
        LambdaQueryWrapper<SysRole> roleWrapper = Wrappers.lambdaQuery();
        // Matches by name within one tenant, so the same name in other tenants is not returned.
        roleWrapper.in(SysRole::getName, roles);
        roleWrapper.eq(SysRole::getTenantid, tenantId);
        return sysRoleMapper.selectList(roleWrapper);
    }

    public void removeSystemRole(String systemId, Collection<String> roles) {
        LambdaQueryWrapper<SysRoleSystem> wrapper = Wrappers.lambdaQuery();
        // Deletes only the role-system links of this system; links of the same roles to other
        // systems stay.
        wrapper.eq(SysRoleSystem::getSystemid, systemId);
        wrapper.in(SysRoleSystem::getRoleid, roles);
        sysRoleSystemService.remove(wrapper);
    }

    public void removeSystemRoleMenus(String systemId, Collection<String> roles) {

        // Matching rows are loaded first through the menu join and then deleted by their primary
        // keys.
        List<SysRoleMenu> list = getSystemRoleMenus(systemId, roles);

        if (ObjectUtil.isNotEmpty(list)) {
            sysRoleMenuMapper.deleteBatchIds(list.stream().map(SysRoleMenu::getId).collect(Collectors.toList()));
        }
    }

    public void removeTenantRole(String tenantId, Collection<String> roles) {
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        // The tenant condition limits deletion to this tenant's roles even if other ids are
        // passed.
        wrapper.eq(SysRole::getTenantid, tenantId);
        wrapper.in(SysRole::getId, roles);
        sysRoleMapper.delete(wrapper);
    }

    /**
     * 删除租户下管理员用户角色
     *
     * @param tenantId
     * @param userId
     * @param roles
     */
    public void removeTenantAdminUserRole(String tenantId, String userId, Collection<String> roles) {

        List<SysUserTenant> users;
        // A null userId unlinks the roles from every user of the tenant; a given one affects only
        // that user.
        if (ObjectUtil.isNotEmpty(userId)) {
            users = Collections.singletonList(new SysUserTenant(userId));
        } else {
            users = getTenantUsers(tenantId);
        }

        if (ObjectUtil.isNotEmpty(users)) {

            users.forEach(u -> {

                LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(SysUserRole::getUserid, u.getUserid());
                wrapper.in(SysUserRole::getRoleid, roles);

                // Deletes all of this user's links to any of the given roles; roles must be
                // non-empty for the IN clause.
                sysUserRoleMapper.delete(wrapper);
            });
        }
    }

    /**
     * 查询租户下属系统
     *
     * @param tenantId
     * @return
     */
    public List<SysTenantSystem> getTenantSystems(String tenantId) {
        LambdaQueryWrapper<SysTenantSystem> systemWrapper = Wrappers.lambdaQuery();
        systemWrapper.eq(SysTenantSystem::getTenantid, tenantId);
        return sysTenantSystemMapper.selectList(systemWrapper);
    }

    /**
     * 查询拥有该系统的租户
     *
     * @param systemId
     * @return
     */
    public List<SysTenantSystem> getSystemTenants(String systemId) {
        LambdaQueryWrapper<SysTenantSystem> systemWrapper = Wrappers.lambdaQuery();
        // Returns each tenant-system row for the system; callers read only getTenantid from them.
        systemWrapper.eq(SysTenantSystem::getSystemid, systemId);
        return sysTenantSystemMapper.selectList(systemWrapper);
    }

    /**
     * 查询租户所有用户
     *
     * @param tenantId
     * @return
     */
    public List<SysUserTenant> getTenantUsers(String tenantId) {
        LambdaQueryWrapper<SysUserTenant> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserTenant::getTenantid, tenantId);
        return sysUserTenantMapper.selectList(wrapper);
    }

    /**
     * 构建角色查询器
     *
     * @param filterParam
     * @param sortParam
     * @return
     */
    public MPJLambdaWrapper<SysRole> buildLambdaWrapper(String filterParam, String sortParam) {
        try {
            // MPJQueryMapperUtil builds the filter and sort conditions. The left join on role id
            // lets callers filter on SysSystemIntenalRole columns. Any failure is rethrown as
            // ServiceException.
            MPJQueryMapperUtil<SysRole> mpjQueryMapperUtil = new MPJQueryMapperUtil<>();
            MPJLambdaWrapper<SysRole> queryWrapper = mpjQueryMapperUtil.queryMapper(filterParam, sortParam, SysRole.class);
            queryWrapper.leftJoin(SysSystemIntenalRole.class, SysSystemIntenalRole::getRoleid, SysRole::getId);
            return queryWrapper;
        } catch (Exception e) {
            throw new ServiceException(e);
        }

    }

    /**
     * 查询系统关联角色的菜单权限
     *
     * @param systemId
     * @param roles
     * @return
     */
    public List<SysRoleMenu> getSystemRoleMenus(String systemId, Collection<String> roles) {
        try {
            MPJQueryMapperUtil<SysRoleMenu> mpjQueryMapperUtil = new MPJQueryMapperUtil<>();
            // Empty filter and sort strings give a bare query. The join lets the menu's system id
            // limit the rows to menus of this system, and roles must be non-empty for the IN
            // clause.
            MPJLambdaWrapper<SysRoleMenu> queryWrapper = mpjQueryMapperUtil.queryMapper("", "", SysRoleMenu.class);
            queryWrapper.leftJoin(SysMenu.class, SysMenu::getId, SysRoleMenu::getMenuid);
            queryWrapper.eq(SysMenu::getSystemId, systemId);
            queryWrapper.in(SysRoleMenu::getRoleid, roles);
            return sysRoleMenuMapper.selectList(queryWrapper);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }
}
