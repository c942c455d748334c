/*
 * Manages system roles and role groups stored as a tree linked by pid, with sibling order kept in
 * sort and level one more than the parent's. Each read builds its query through
 * buildLambdaWrapper, which limits results to the caller's tenant or, for a business admin, to the
 * role ids that admin manages. Writes cover create and update with duplicate-name checks,
 * recursive deletion, manual and drag-and-drop reordering, and user binding. User binding is
 * handed to the user-role service. Tree reads gather matching rows and their missing ancestors,
 * then link them in memory through constructTree.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.constants.TenantConstants;
import com.garralin.jckj.biz.entity.SaasEntity;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysBizManageRole;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRole;
import com.garralin.jckj.biz.mapper.SysBizManageMapper;
import com.garralin.jckj.biz.mapper.SysBizManageRoleMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysRoleSystemMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysRoleService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.SaasEntityUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Role service that adds tree, ordering, tenant scoping and user-binding logic on top of the
 * MyBatis-Plus join base service.
 */
@Service
public class SysRoleServiceImpl extends MPJBaseServiceImpl<SysRoleMapper, SysRole>
        implements SysRoleService, ISaasEntityService<SysRole> {

    /**
     * Parent id that marks a top-level node; ancestor walks and tree linking treat it the same as
     * a blank pid.
     */
    final String rootPid = "0";
    /**
     * Maps hutool tree node keys onto this entity's pid, sort and id properties.
     */
    private final TreeNodeConfig treeNodeConfig = new TreeNodeConfig().setParentIdKey("pid").setWeightKey("sort")
            .setIdKey("id");
    @Autowired
    private IUnityUserService userService;
    @Autowired
    private SysUserRoleService sysUserRoleService;
    @Autowired
    private SysRoleSystemMapper sysRoleSystemMapper;
    @Autowired
    private SysRoleMapper sysRoleMapper;
    @Autowired
    private SysBizManageMapper sysBizManageMapper;
    @Autowired
    private SysBizManageRoleMapper sysBizManageRoleMapper;

    @Override
    public void saveOrUp(SysRole role) throws Exception {
        boolean flag = false;
        String manageid = null;
        // A blank tenant on the incoming role falls back to the current user's tenant.
        String tenantid = StrUtil.isBlank(role.getTenantid()) ? getTenantId() : role.getTenantid();
        // A business admin creating a child role under a parent has the role placed in the admin
        // tenant and linked to their first business-manage record.
        if (ObjectUtil.isNotEmpty(role.getPid()) && CommonLoginUserUtil.isBizAdmin()) {
            List<SysBizManage> bizManages = sysBizManageMapper.selectByMap(MapUtil.of("f_userid", CommonLoginUserUtil.getUserId()));
            if (ObjectUtil.isNotEmpty(bizManages)) {
                flag = true;
                tenantid = TenantConstants.AdminTenantId;
                manageid = bizManages.get(0).getId();
            }
        }
        // Duplicate check: same name under the same parent in the same tenant.
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRole::getName, role.getName());
        wrapper.eq(SysRole::getPid, role.getPid());
        wrapper.eq(SysRole::getTenantid, tenantid);
        if (StrUtil.isNotBlank(role.getId())) {
            // Updates never create a business-manage link, so the flag is cleared, and the role's
            // own row is excluded from the duplicate count.
            flag = false;
            wrapper.ne(SysRole::getId, role.getId());
            SysRole oldRole = this.getById(role.getId());
            if (oldRole == null) {
                throw new ServiceException("角色信息未找到");
            } else {
                // Creation time, level, sort and creator are taken from the stored row, so an
                // update can't change position or authorship through these fields.
                role.setCreateTime(oldRole.getCreateTime());
                role.setLevel(oldRole.getLevel());
                role.setSort(oldRole.getSort());
                role.setCreatorid(oldRole.getCreatorid());
            }
            // Renaming refreshes allname on loaded roles; the query has no conditions, so it loads
            // every role.
            if (!oldRole.getName().equals(role.getName())) {
                buildChildALlName(role);
            }
        } else {
            // New role: a missing parent gives level 1, otherwise parent level plus one, e.g. a
            // parent at level 2 gives level 3.
            SysRole pRole = this.getById(role.getPid());
            int level = 1;
            if (pRole != null) {
                level = pRole.getLevel() + 1;
            }
            role.setLevel(level);
            // Finds the sibling with the highest sort under the same pid, without a tenant filter;
            // the new role goes after it, e.g. max sort 4 gives 5, and no siblings or a null sort
            // gives 1.
            LambdaQueryWrapper<SysRole> queryWrapper = Wrappers.lambdaQuery();
            queryWrapper.eq(SysRole::getPid, role.getPid());
            queryWrapper.orderByDesc(SysRole::getSort);
            queryWrapper.last(" limit 1");
            SysRole lastRole = this.getOne(queryWrapper);
            if (lastRole == null || lastRole.getSort() == null) {
                role.setSort(1);
            } else {
                role.setSort(lastRole.getSort() + 1);
            }
            wrapperEntity(role);
            // Only a business admin with a manage record gets the admin tenant written onto the
            // new role.
            if (ObjectUtil.isNotEmpty(manageid)) {
                role.setTenantid(tenantid);
            }
        }

        // Runs after the create or update branch so the wrapper already has its id exclusion when
        // updating.
        int iCount = this.count(wrapper);
        if (iCount > 0) {
            String typeStr = "角色";
            // Type 0 is reported as a role group ("角色组"), any other type as a role ("角色").
            if (role.getType() == 0) {
                typeStr += "组";
            }

            throw new Exception(typeStr + "【" + role.getName() + "】已存在！");
        }
        buildAllName(role);
        this.saveOrUpdate(role);
        // After the save the new role has its id, which the link row needs; the link grants read,
        // manage and allocate rights.
        if (flag && ObjectUtil.isNotEmpty(manageid) && CommonLoginUserUtil.isBizAdmin()) {
                SysBizManageRole manageRole = new SysBizManageRole();
                manageRole.setRoleId(role.getId());
                manageRole.setBizManageId(manageid);
                manageRole.setReadable(1);
                manageRole.setManageable(1);
                manageRole.setAllocatable(1);
                sysBizManageRoleMapper.insert(manageRole);
        }
    }

    /**
     * Builds the role tree: groups (type 0) and roles (type 1) that pass the filter, plus every
     * ancestor missing from that set so each match stays reachable from a root.
     */
    @Override
    public List<SysRole> queryTree(String filterParam) throws Exception {
        MPJLambdaWrapper<SysRole> wrapper = buildLambdaWrapper(filterParam, "");
        wrapper.eq(SysRole::getType, 0);
        List<SysRole> list = sysRoleMapper.selectList(wrapper);

        // buildLambdaWrapper already maps null to empty, so the second query gets the same filter
        // as the first.
        if(filterParam == null) {
            filterParam="";
        }
        MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, "");
        queryWrapper.eq(SysRole::getType, 1);
        List<SysRole> roleList = this.list(queryWrapper);
        list.addAll(roleList);
        List<SysRole> parentList = queryParentList(list);
        list.addAll(parentList);

        return this.constructTree(list);
    }

    /**
     * Returns the ancestors of the given roles that are not already in the list, loaded in one
     * batch by id.
     */
    private List<SysRole> queryParentList(List<SysRole> roles) {
        List<SysRole> parentRoles = new ArrayList<>();
        List<String> allPids = new ArrayList<>();
        queryAllPidsNoContains(roles, allPids);
        List<String> allIds = roles.stream().map(role -> role.getId()).collect(Collectors.toList());
        // Example: the list holds C with pid B, and B has pid A; the walk yields [B, A], neither
        // id is in the list, so both are loaded.
        List<String> filterPids = allPids.stream().filter(pid -> !allIds.contains(pid)).collect(Collectors.toList());
        if (filterPids.size() > 0) {
            List<SysRole> pRoles = this.listByIds(filterPids);
            parentRoles.addAll(pRoles);
        }
        return parentRoles;
    }

    /**
     * Climbs one level per call: gathers unseen parent ids of this generation, appends them to
     * pids, loads those parents and recurses until no new id appears.
     */
    private void queryAllPidsNoContains(List<SysRole> roles, List<String> pids) {
        List<String> newPids = new ArrayList<>();
        for (SysRole sysRole : roles) {
            // Blank pids and the root pid end the climb for that branch.
            boolean exists = StrUtil.isNotBlank(sysRole.getPid()) && !sysRole.getPid().equals(rootPid);
            if (exists) {
                if (!pids.contains(sysRole.getPid())) {
                    newPids.add(sysRole.getPid());
                }
            }
        }
        pids.addAll(newPids);
        if (newPids.size() > 0) {
            List<SysRole> parentRoles = this.listByIds(newPids);
            queryAllPidsNoContains(parentRoles, pids);
        }
    }

    /**
     * Flat filtered list in tenant or manage scope, ordered by f_sort unless the filter supplies a
     * sort.
     */
    @Override
    public List<SysRole> queryList(String filterParam) {
        MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, "");
        List<SysRole> roleList = this.list(queryWrapper);
        SaasEntityUtil.wrapper(roleList);
        return roleList;
    }

    /**
     * Builds the shared scoped query from filter and sort strings; any failure is rethrown as a
     * ServiceException.
     */
    @Override
    public MPJLambdaWrapper<SysRole> buildLambdaWrapper(String filterParam, String sortParam) {
        try {
            if(filterParam == null) {
                filterParam="";
            }
            if(sortParam == null) {
                sortParam="";
            }
            MPJQueryMapperUtil<SysRole> qmu = new MPJQueryMapperUtil<>();
            // The sort value "none" is passed on as no sort, and it also stops the default f_sort
            // ordering below because it is not empty; queryCount uses this.
            MPJLambdaWrapper<SysRole> queryWrapper = qmu.queryMapper(filterParam, ObjectUtil.equal(sortParam, "none") ? "" : sortParam, this.getClassT());

            //横向租户管理查询权限判定
            RoleLevelEnum roleLevelEnum = getUserLevel();
            switch (roleLevelEnum) {
                case bizAdmin:
                    List<String> roleIds = BizManageUtil.getBizManageRoleIds();
                    if (roleIds == null || roleIds.isEmpty()) {
                        // A business admin with no managed roles gets an id match against a fresh
                        // random UUID, so the query returns nothing instead of going unfiltered.
                        queryWrapper.eq(SysRole::getId, UUID.randomUUID().toString());
                    } else {
                        queryWrapper.in(SysRole::getId, roleIds);
                    }
                    break;
                default:
                    // Every other user level sees only rows of their own tenant.
                    queryWrapper.eq(SaasEntity::getTenantid, getTenantId());
                    break;
            }
            if (ObjectUtil.isEmpty(sortParam)) {
                queryWrapper.orderByAsc("f_sort");
            }
            return queryWrapper;
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Page numbers and sizes go straight to the MyBatis-Plus Page; records are enriched after
     * paging.
     */
    @Override
    public IPage<SysRole> queryPage(String filterParam, int page, int size) throws Exception {
        MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, "");
        Page<SysRole> pages = new Page<>(page, size);
        pages = this.page(pages, queryWrapper);
        SaasEntityUtil.wrapper((pages.getRecords()));
        return pages;
    }

    /**
     * Loads a role by id; for a group (type 0) it also attaches its direct children that pass the
     * filter and scope.
     */
    @Override
    public SysRole findOne(String id, String filterParam) throws Exception {
        SysRole role = this.getById(id);

        if(filterParam == null) {
            filterParam="";
        }

        if (role.getType() == 0) {
            MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, "");
            queryWrapper.eq(SysRole::getPid, id);
            queryWrapper.distinct();
            // distinct on the query and again on the stream drops duplicate rows the join query
            // may return.
            List<SysRole> childRoles = baseMapper.selectJoinList(SysRole.class, queryWrapper);
            if(role!=null) {
                role.setChildren(childRoles.stream().distinct().collect(Collectors.toList()));
            }
        }
        SaasEntityUtil.wrapper(Collections.singletonList(role));
        return role;
    }

    /**
     * Deletes each id from a comma-separated string in order; an exception for one id stops the
     * loop, so later ids are not processed.
     */
    @Override
    public void batchDelete(String ids) throws Exception {
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            deleteById(id);
        }
    }

    /**
     * Returns the users bound to the role, or null rather than an empty list when none are bound.
     */
    @Override
    public List<SysUser> queryRelUsers(String roleId) {
        LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserRole::getRoleid, roleId);
        List<SysUserRole> userRoles = sysUserRoleService.list(wrapper);
        if (userRoles == null || userRoles.size() == 0) {
            return null;
        }
        List<SysUser> users = userService.query(userRoles.stream().map(f -> f.getUserid()).collect(Collectors.toList()));
        SysUserUtil.wrapperUsers(users);
        return users;
    }

    /**
     * Pages users, optionally limited to members of roleId and excluding members of noRoleId; the
     * default sort is newest created first.
     */
    @Override
    public IPage<SysUser> queryPageUsers(String roleId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_createtime_DESC";
        }
        if (StrUtil.isBlank(filterParam)) {
            filterParam = "";
        }
        // A trailing semicolon is added to a non-empty filter before it is passed to the user
        // query.
        if (StrUtil.isNotBlank(filterParam)) {
            filterParam += ";";
        }
        List<String> userInIds = null;
        if (StrUtil.isNotBlank(roleId)) {
            userInIds = sysUserRoleService.queryRoleUserIds(roleId);
            // A role with no members gets one random UUID in the in-list, so the page is empty
            // instead of listing all users.
            if (userInIds.size() == 0) {
                userInIds.add(UUID.randomUUID().toString());
            }
        }
        List<String> userNotInIds = null;
        if (StrUtil.isNotBlank(noRoleId)) {
            userNotInIds = sysUserRoleService.queryRoleUserIds(noRoleId);
        }
        IPage<SysUser> results = userService.queryPage(filterParam, page, size, userInIds, userNotInIds);
        SysUserUtil.wrapperUsers(results.getRecords());
        return results;
    }

    /**
     * Roles assigned to the user, keeping only those also found in the current tenant.
     */
    @Override
    public List<SysRole> queryUserRoles(String userId) {
        List<SysRole> roles = baseMapper.queryUserRoles(userId);
        List<SysRole> total = queryAll();
        // Example: the user has roles R1 and R2 but only R1 is in this tenant, so R2 is removed.
        roles.removeIf(f -> {
            return !total.stream().anyMatch(g -> g.getId().equals(f.getId()));
        });
        SaasEntityUtil.wrapper(roles);
        return roles;
    }

    @Override
    public List<SysRole> queryAllParentRole(String id) {
        return baseMapper.getAllParentRole(id);
    }

    /**
     * Every role in the current tenant, with no filter or business-admin scope.
     */
    private List<SysRole> queryAll() {
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SaasEntity::getTenantid, getTenantId());
        return baseMapper.selectList(wrapper);
    }

    /**
     * Reorders a role among its siblings: flag 1 moves it to the top, 2 swaps with the previous
     * one, 3 swaps with the next one, 4 moves it to the bottom; other flags change nothing.
     */
    @Override
    public void sortRoles(String id, String pid, int flag) {
        // initSort first makes the siblings' sort values distinct, so swapping two values really
        // changes their order.
        List<SysRole> roles = initSort(pid);
        int iCount = roles.size();
        if (iCount < 2) {
            return;
        }
        // An id that is not among the siblings under this pid leaves the order unchanged.
        int index = roles.stream().map(i -> i.getId()).collect(Collectors.toList()).indexOf(id);
        if (index < 0) {
            return;
        }
        SysRole curRole = roles.get(index);
        List<SysRole> otherRoles = roles.stream().filter(item -> !item.getId().equals(id)).collect(Collectors.toList());

        switch (flag) {
            case 1:
                // Example: A(1), B(2), C(3) with C moved to the top becomes C=1, A=2, B=3.
                int start = 2;
                curRole.setSort(1);
                for (SysRole role : otherRoles) {
                    role.setSort(start);
                    start++;
                }
                otherRoles.add(curRole);
                // roles holds the same objects as otherRoles and curRole, so saving roles stores
                // the new values.
                this.updateBatchById(roles);
                break;
            case 2:
                // The first sibling has no previous sibling, so moving it up does nothing.
                if (index > 0) {
                    SysRole changRole = roles.get(index - 1);
                    int iSort = changRole.getSort();
                    changRole.setSort(curRole.getSort());
                    curRole.setSort(iSort);
                    this.updateById(curRole);
                    this.updateById(changRole);
                }
                break;
            case 3:
                // The last sibling has no next sibling, so moving it down does nothing.
                if (index < iCount - 1) {
                    SysRole changRole = roles.get(index + 1);
                    int iSort = changRole.getSort();
                    changRole.setSort(curRole.getSort());
                    curRole.setSort(iSort);
                    this.updateById(curRole);
                    this.updateById(changRole);
                }
                break;
            case 4:
                // Example: A(1), B(2), C(3) with A moved to the bottom becomes B=1, C=2, A=3.
                int nextSort = 1;
                for (SysRole role : otherRoles) {
                    role.setSort(nextSort);
                    nextSort++;
                }
                curRole.setSort(nextSort);
                otherRoles.add(curRole);
                this.updateBatchById(roles);
                break;
        }
    }

    /**
     * Returns the siblings under pid ordered by sort, renumbering them 1..n when any sort value is
     * repeated.
     */
    @Override
    public List<SysRole> initSort(String pid) {
        LambdaQueryWrapper<SysRole> queryWrapper = Wrappers.lambdaQuery();
        // A null pid matches rows with a null pid, not rows with the root pid.
        if (pid == null) {
            queryWrapper.isNull(SysRole::getPid);
        } else {
            queryWrapper.eq(SysRole::getPid, pid);
        }
        queryWrapper.orderByAsc(SysRole::getSort);
        List<SysRole> roles = this.list(queryWrapper);
        int iCount = roles.size();
        if (iCount < 2) {
            return roles;
        }
        LambdaQueryWrapper<SysRole> sortWrapper = Wrappers.lambdaQuery();
        if (pid == null) {
            sortWrapper.isNull(SysRole::getPid);
        } else {
            sortWrapper.eq(SysRole::getPid, pid);
        }
        // Counts distinct sort values by grouping; fewer distinct values than rows means a
        // duplicate.
        sortWrapper.groupBy(SysRole::getSort);
        sortWrapper.select(SysRole::getSort);
        int sortCount = this.listMaps(sortWrapper).size();
        // Example: sorts 1, 1, 2 give 3 rows but 2 distinct values, so the rows become 1, 2, 3 in
        // query order and are saved.
        if (iCount > sortCount) {
            for (int i = 0; i < roles.size(); i++) {
                SysRole role = roles.get(i);
                role.setSort(i + 1);
            }
            this.updateBatchById(roles);
        }
        SaasEntityUtil.wrapper(roles);
        return roles;
    }

    /**
     * Moves a role next to or into a reference role: it takes the reference's parent and sort (or,
     * for "inner", becomes its child one level deeper), then is reordered among its new siblings.
     */
    @Override
    public void dragRoleNode(String id, String refId, String type) throws Exception {
        SysRole role = this.getById(id);
        SysRole refRole = this.getById(refId);
        // Both roles must exist; a missing id leads to a null dereference here or on the next use
        // of role.
        String pid = refRole.getPid();
        int sort = refRole.getSort();
        role.setLevel(refRole.getLevel());
        if (type.equals("inner")) {
            pid = refRole.getId();
            role.setLevel(refRole.getLevel() + 1);
        }
        role.setPid(pid);
        role.setSort(sort);
        buildAllName(role);
        saveOrUpdate(role);

        // The moved role now shares the reference's sort, so initSort renumbers the siblings
        // before sortRoles adjusts the position.
        initSort(pid);
        // "after" swaps with the next sibling, "inner" moves to the bottom of the children, and
        // any other type swaps with the previous sibling.
        int sortType = 2;
        if (type.equals("after")) {
            sortType = 3;
        } else if (type.equals("inner")) {
            sortType = 4;
        }
        this.sortRoles(id, pid, sortType);
    }

    /**
     * Counts with the sort set to "none" so no ORDER BY is added to the count query.
     */
    @Override
    public int queryCount(String filterParam) throws Exception {
        MPJLambdaWrapper<SysRole> queryWrapper = buildLambdaWrapper(filterParam, "none");
        return this.count(queryWrapper);
    }

    /**
     * No-op when either argument is blank; user ids are comma-separated.
     */
    @Override
    public void bindUsers(String roleId, String userIds) {
        if (StrUtil.isBlank(userIds) || StrUtil.isBlank(roleId)) {
            return;
        }
        List<String> userIdList = Arrays.asList(userIds.split(","));
        sysUserRoleService.bindUsers(roleId, userIdList);
    }

    @Override
    public void removeBindUsers(String roleId, String userIds) {
        if (StrUtil.isBlank(userIds) || StrUtil.isBlank(roleId)) {
            return;
        }
        List<String> userIdList = Arrays.asList(userIds.split(","));
        sysUserRoleService.removeBindUsers(roleId, userIdList);
    }

    /**
     * Deletes a role or, for a group, the group and all its descendants; a role already gone
     * returns quietly, so repeated ids are harmless.
     */
    private void deleteById(String id) throws Exception {
        SysRole role = this.getById(id);
        // 已删除或不存在的角色无需再删
        if (role == null) {
            return;
        }
        // A type 1 role can't be deleted while users are bound to it; its role-system rows are
        // removed first.
        if (role.getType() == 1) {
            LambdaQueryWrapper<SysUserRole> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysUserRole::getRoleid, id);
            int iCount = sysUserRoleService.count(wrapper);
            if (iCount > 0) {
                throw new Exception("该角色下已关联用户，不能删除!");
            }

            //角色应用配置
            LambdaQueryWrapper<SysRoleSystem> roleSystemWrapper = Wrappers.lambdaQuery();
            roleSystemWrapper.eq(SysRoleSystem::getRoleid, id);
            sysRoleSystemMapper.delete(roleSystemWrapper);

        } else {
            // Any other type is treated as a group: children are deleted depth-first before the
            // group, so a bound role deep down stops the deletion partway.
            LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysRole::getPid, id);
            List<SysRole> subRoles = this.list(wrapper);
            for (SysRole subRole : subRoles) {
                deleteById(subRole.getId());
            }
        }
        // The business-manage link rows for the role are removed after the role row.
        this.removeById(id);
        // 删除业务管理角色关系表中的数据
        sysBizManageRoleMapper.deleteByMap(MapUtil.of("f_roleid", id));
    }

    /**
     * Links the flat list into a tree in memory and returns the nodes with the lowest level
     * present as roots.
     */
    private List<SysRole> constructTree(List<SysRole> list) {
        // Start value for the level minimum; this only works while every level in the list is
        // below 99.
        int minLevel = 99;
        Map<String, List<SysRole>> mapParam = new HashMap<>();
        for (SysRole role : list) {
            String key = role.getPid();
            // Children are grouped by parent id; nodes with a blank or root pid are never listed
            // as anyone's child.
            if (!StringUtils.isEmpty(key) && !key.equals(rootPid)) { // 找父节点
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(role);
                } else {
                    List<SysRole> childList = new ArrayList<>();
                    childList.add(role);
                    mapParam.put(key, childList);
                }
            }
            if (role.getLevel() < minLevel) {
                minLevel = role.getLevel();
            }
        }
        List<SysRole> results = new ArrayList<>();
        for (SysRole role : list) {
            String key = role.getId();
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                role.setChildren(mapParam.get(key));
            }
            // Example: levels 2, 3, 3 make the level-2 node the only root, even though its own
            // parent is not in the list.
            if (role.getLevel() == minLevel) {
                results.add(role);
            }
        }
        return results;
    }

    /**
     * Loads every role through an empty query and refreshes allname on each loaded object.
     */
    private void buildChildALlName(SysRole role) {
        LambdaQueryWrapper<SysRole> wrapper = Wrappers.lambdaQuery();
        List<SysRole> roles = this.list(wrapper);
        for (SysRole subRole : roles) {
            buildAllName(subRole);
        }
    }

    /**
     * allname is simply set to the role's own name, with no parent names added.
     */
    private void buildAllName(SysRole role) {
        role.setAllname(role.getName());
    }
}
