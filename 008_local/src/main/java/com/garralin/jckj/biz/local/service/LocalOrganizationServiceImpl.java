/*
 * Manages an organization tree and the links between users and organizations. Each organization
 * row has a parent id, a level, a sort number and an id path that chains ancestor ids with "->".
 * Writes go through saveOrUp. It checks that the name is unique among siblings, fills the derived
 * fields for new rows, and then adds biz-manage and tenant links. Deletes refuse any organization
 * that still has users. Most reads build their query with buildLambdaWrapper, which adds a scope
 * based on the caller: a biz admin sees the organizations of their biz manage, and a non-super
 * tenant sees its tenant's organizations. Flat results become trees through constructTree or
 * constructTreeWithNoParent, and user pages join users to the user-organization link table.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysBizManageOrganization;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.local.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysBizManageMapper;
import com.garralin.jckj.biz.mapper.SysBizManageOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysTenantOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.garralin.jckj.biz.service.dev.base.IOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 组织机构 服务实现类
 */
@Service("localOrganizationService")
public class LocalOrganizationServiceImpl extends MPJBaseServiceImpl<SysOrganizationMapper, SysOrganization> implements ISaasEntityService<SysOrganization>, IOrganizationService {
    @Autowired
    private SysUserMapper sysUserMapper;

    @Autowired
    private IUnityUserService unityUserService;

    /**
     * Supplies the user ids hidden from user pages and the flag that decides whether a biz admin's
     * scope also covers organizations below the ones they manage.
     */
    @Autowired
    private SyncDataProperties syncDataProperties;

    @Autowired
    private SysUserRoleService sysUserRoleService;

    @Autowired
    private SysBizManageMapper sysBizManageMapper;


    @Autowired
    private SysOrganizationMapper sysOrganizationMapper;

    /**
     * Read only by wrapperResetPassword, which looks up its rows by user ids, so a security row's
     * id matches the id of its user.
     */
    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;

    @Autowired
    private SysTenantOrganizationMapper sysTenantOrganizationMapper;

    @Autowired
    private IUnityUserOrganizationService unityUserOrganizationService;


    @Autowired
    private SysBizManageOrganizationMapper sysBizManageOrganizationMapper;


    /**
     * Inserts when the id is blank and updates otherwise. The same name under the same parent is
     * rejected before anything is written. Only a new organization created under a parent by a biz
     * admin who has a biz manage gets an automatic manage grant. When sso.use-org-tenant is true,
     * a non-super tenant also gets a tenant link if one is missing.
     */
    @Override
    public void saveOrUp(SysOrganization org) throws Exception {
        boolean addJurisdiction = false;
        boolean moved = false;
        String manageid = null;
        //顶层机构
        if (StrUtil.isBlank(org.getPid())) {
            // A blank parent becomes "0". As a result pid is non-null both for the sibling-name
            // check and for the equals call in the update branch.
            org.setPid("0");
        } else {
            if (CommonLoginUserUtil.isBizAdmin()) {
                // Only the first biz manage row of the current user is used; its id becomes the
                // owner of the automatic grant further down.
                List<SysBizManage> bizManages = sysBizManageMapper.selectByMap(MapUtil.of("f_userid", CommonLoginUserUtil.getUserId()));
                if (ObjectUtil.isNotEmpty(bizManages)) {
                    addJurisdiction = true;
                    manageid = bizManages.get(0).getId();
                }
            }
        }
        //同级下判断名称是否重复
        LambdaQueryWrapper<SysOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysOrganization::getPid, org.getPid());
        if (StrUtil.isNotBlank(org.getId())) {
            //判重需要排除自身
            wrapper.ne(SysOrganization::getId, org.getId());
        }
        wrapper.eq(SysOrganization::getName, org.getName());
        // Counts siblings with the same name. Because pid is part of the condition, two
        // organizations may share a name under different parents.
        int iCount = this.count(wrapper);
        if (iCount > 0) {
            throw new ServiceException("组织名称已存在");
        }
        if (StrUtil.isBlank(org.getId())) {
            //先获取上级机构（如果有）
            SysOrganization pOrg = sysOrganizationMapper.selectById(org.getPid());
            //获取新增机构的排序号(同级下取最大值)
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(org.getPid());
            // Example: siblings with sort values up to 4 give the new organization 5. With no
            // siblings the mapper returns null and the sort is 1.
            int order = (maxOrder == null) ? 1 : (maxOrder + 1);
            org.setSort(order);
            // The id is assigned before the level and id path are computed, because the id path
            // ends with the organization's own id.
            org.setId(Long.toString(IdWorker.getId()));
            // When selectById finds no parent row, the level is 1 and the id path is the id alone.
            // For a parent at level 2 with path "10->20" and a new id 35, the level is 3 and the
            // path is "10->20->35".
            int level = (pOrg == null) ? 1 : (pOrg.getLevel() + 1);
            org.setLevel(level);
            org.setIdpath(pOrg == null ? org.getId() : pOrg.getIdpath() + "->" + org.getId());
            wrapperEntity(org);
        } else {
            // An update never creates a manage grant, even when a biz admin saves under a parent.
            addJurisdiction = false;
            SysOrganization oldOrg = sysOrganizationMapper.selectById(org.getId());
            if (ObjectUtil.isNotEmpty(oldOrg)) {
                // The level is kept from the stored row rather than taken from the caller. A
                // changed pid is only recorded in moved.
                org.setLevel(oldOrg.getLevel());
                moved = !org.getPid().equals(oldOrg.getPid());
            }
        }
        // saveOrUpdate chooses between insert and update by the id, which is filled in on both
        // branches by this point.
        saveOrUpdate(org);
        // Only a move needs the id paths rebuilt; a rename or reorder leaves every path unchanged,
        // since paths hold ids only.
        if (moved) {
            //上级变更后重算 id 路径（含下级机构）
            sysOrganizationMapper.resetIdPathFieldValue();
        }
        // The admin check is repeated at write time. The grant is created with readable and
        // manageable set and allocatable cleared.
        if (addJurisdiction && ObjectUtil.isNotEmpty(manageid) && CommonLoginUserUtil.isBizAdmin()) {
            //自动新增一条机构的管辖权
            SysBizManageOrganization manageOrganization = new SysBizManageOrganization();
            manageOrganization.setOrgId(org.getId());
            manageOrganization.setBizManageId(manageid);
            manageOrganization.setReadable(1);
            manageOrganization.setManageable(1);
            manageOrganization.setAllocatable(0);
            sysBizManageOrganizationMapper.insert(manageOrganization);
        }
        Environment environment = SpringUtils.getBean(Environment.class);
        // The flag defaults to false when the property is absent, so tenant links are only written
        // when it is set to true.
        boolean useOrgTenant = environment.getProperty("sso.use-org-tenant", Boolean.class, false);
        if (useOrgTenant) {
            //同时建立租户机构关系
            List<String> tenantIds = new ArrayList<>();
            // A super tenant adds no id, so the loop below runs at most once, for the current
            // tenant.
            if (!TenantUtil.isSuperTenant()) {
                tenantIds.add(TenantUtil.getTenantId());
            }
            for (String tenantId : tenantIds) {
                //需要更新租户和机构关系表
                MPJLambdaWrapper<SysTenantOrganization> queryWrapper = MPJWrappers.lambdaJoin();
                queryWrapper.eq(SysTenantOrganization::getOrgid, org.getId());
                queryWrapper.eq(SysTenantOrganization::getTenantid, tenantId);
                List<SysTenantOrganization> tenantOrgs = sysTenantOrganizationMapper.selectList(queryWrapper);
                // A link is inserted only when none exists, so saving an existing organization
                // again does not duplicate it.
                if (ObjectUtil.isEmpty(tenantOrgs)) {
                    SysTenantOrganization tenantOrganization = new SysTenantOrganization();
                    tenantOrganization.setOrgid(org.getId());
                    tenantOrganization.setTenantid(tenantId);
                    sysTenantOrganizationMapper.insert(tenantOrganization);
                }
            }
        }
    }

    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception {
        // Each organization goes through saveOrUp on its own. The name check therefore sees
        // organizations saved earlier in the same list, and the first failure stops the remaining
        // ones.
        for (SysOrganization org : orgs) {
            this.saveOrUp(org);
        }
    }

    @Override
    public List<SysOrganization> queryTree(String filterParam, boolean bindUser) throws Exception {
        // Starts from the scoped, sort-ordered list of queryList. With useOrgTenant, an
        // organization whose parent is outside the list still becomes a root; otherwise only the
        // lowest level present is returned as roots.
        List<SysOrganization> list = this.queryList(filterParam);
        if (bindUser) {
            bindUsersToOrg(list);
        }
        Environment environment = SpringUtils.getBean(Environment.class);
        boolean useOrgTenant = environment.getProperty("sso.use-org-tenant", Boolean.class, false);
        return useOrgTenant ? constructTreeWithNoParent(list) : constructTree(list);
    }

    @Override
    public List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception {
        // Unlike queryTree, no users are bound and no sort order is added to the query.
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper(filterParam, "");
        List<SysOrganization> list = sysOrganizationMapper.selectList(queryWrapper);
        return constructTree(list);
    }


    @Override
    public List<SysOrganization> queryList(String filterParam) throws Exception {
        if (filterParam == null) {
            filterParam = "";
        }
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper(filterParam, "");
        // Ascending sort order means sibling lists in the built tree follow the stored sort
        // numbers.
        queryWrapper.orderByAsc("f_sort");
        return sysOrganizationMapper.selectList(queryWrapper);
    }

    @Override
    public List<SysOrganization> queryListById(String id) throws Exception {
        if (id == null) {
            throw new Exception("机构ID不能为空!");
        }
        // The list from getOrgListById is neither scoped nor sorted here. Users are attached
        // before constructTree runs, so each node keeps them in the tree.
        List<SysOrganization> list = sysOrganizationMapper.getOrgListById(id);
        bindUsersToOrg(list);

        return constructTree(list);
    }

    @Override
    public List<SysOrganization> queryAllParentOrg(String id) {
        if (id == null) {
            throw new ServiceException("机构ID不能为空!");
        }
        List<SysOrganization> result = sysOrganizationMapper.getAllParentOrg(id);
        // The mapper's order is reversed in place before it is returned.
        Collections.reverse(result);
        return result;
    }

    @Override
    public List<SysOrganization> queryAllChildOrg(String id) {
        if (id == null) {
            throw new ServiceException("机构ID不能为空!");
        }
        // Returns the same list that queryListById turns into a tree, but flat and without bound
        // users.
        return sysOrganizationMapper.getOrgListById(id);
    }

    public IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception {
        if (filterParam == null) {
            filterParam = "";
        }
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper(filterParam, "");
        // The page number and size go straight into the MyBatis-Plus Page. The scope from
        // buildLambdaWrapper applies, but no sort is added.
        return sysOrganizationMapper.selectPage(new Page<>(page, size), queryWrapper);
    }

    @Override
    public SysOrganization findOneById(String id, String filterParam) throws Exception {
        // The organization itself is loaded without any scope condition. Its direct children are
        // found by adding a pid condition to the caller's filter.
        SysOrganization org = sysOrganizationMapper.selectById(id);
        if (filterParam == null) {
            filterParam = "";
        }
        // Example: an empty filter with id 7 becomes ";pid_EQ_7".
        filterParam += ";pid_EQ_" + id;
        MPJQueryMapperUtil<SysOrganization> qmu = new MPJQueryMapperUtil<>();
        // This wrapper comes straight from MPJQueryMapperUtil, so it carries none of the role or
        // tenant scope that buildLambdaWrapper adds.
        MPJLambdaWrapper<SysOrganization> queryWrapper = qmu.queryMapper(filterParam, "", SysOrganization.class);
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);

        // An unknown id yields null, even though the children query has already run.
        if (org != null) {
            org.setChildren(orgs);
        }
        return org;
    }

    @Override
    public SysOrganization findOneByName(String name, String filterParam) throws Exception {
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper("","");
        queryWrapper.eq(SysOrganization::getName, name);

        // Names are unique only per parent, so the same name may be found under several parents;
        // the first of them is taken.
        queryWrapper.last(" limit 1");
        // The lookup is scoped by buildLambdaWrapper, so a name found only outside the caller's
        // scope returns null.
        SysOrganization org = sysOrganizationMapper.selectOne(queryWrapper);
        if (org == null) {
            return org;
        }
        if (filterParam == null) {
            filterParam = "";
        }
        filterParam += ";pid_EQ_" + org.getId();
        // The children query is built anew with buildLambdaWrapper, so it is scoped and combines
        // the caller's filter with the parent condition.
        queryWrapper = this.buildLambdaWrapper(filterParam,"");
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);
        if (org != null) {
            org.setChildren(orgs);
        }
        return org;
    }

    @Override
    public void batchDelete(String ids) throws Exception {
        // A null or blank id list does nothing.
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            // Ids are deleted one at a time in list order. The first organization that still has
            // linked users throws, and the ids after it are not attempted.
            deleteById(id);
        }
    }

    @Override
    public void resetIdPathFieldValue() {
        // The same path rebuild that saveOrUp runs after a parent change.
        sysOrganizationMapper.resetIdPathFieldValue();
    }

    @Override
    public void bindUsers(String orgId, String userIds) {
        // A null or blank user list does nothing; no links are removed either.
        if (StrUtil.isBlank(userIds)) {
            return;
        }
        String[] userIdArr = userIds.split(",");
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        List<String> userIdList = Arrays.asList(userIdArr);

        for (String userId : userIdList) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        //删除旧的绑定关系
        unityUserOrganizationService.getLocalService().removeByOrgUserIds(orgId, userIdList);
        // Old links for these users in this organization are removed before the batch save, so
        // repeating the call with the same ids does not stack links.
        unityUserOrganizationService.getLocalService().saveBatch(userOrgs);
    }

    @Override
    public void bindOneUser(String orgId, String userId) {
        // Same remove-then-save order as bindUsers, for a single user.
        unityUserOrganizationService.getLocalService().removeByOrgUserId(orgId, userId);
        SysUserOrganization userOrg = new SysUserOrganization();
        userOrg.setUserid(userId);
        userOrg.setOrgid(orgId);
        unityUserOrganizationService.getLocalService().saveOne(userOrg);
    }

    @Override
    public void removeBindUser(String orgId, String userIds) {
        // Each comma-separated id is unlinked from this organization with its own call.
        String[] userIdArr = userIds.split(",");
        for (String userId : userIdArr) {
            unityUserOrganizationService.getLocalService().removeByOrgUserId(orgId, userId);
        }
    }

    public List<SysUser> queryRelUsers(String orgId) {
        List<SysUserOrganization> userOrgs = unityUserOrganizationService.getLocalService().queryByOrgId(orgId);
        // Only links to this exact organization are used, not those of organizations below it, and
        // the result is neither paged nor scoped here.
        return unityUserService.getLocalService().query(userOrgs.stream().map(f -> f.getUserid()).collect(Collectors.toList()));
    }


    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String filterParam, String sortParam, int page, int size) throws Exception {
        //先获取所有分组下的所有机构
        List<SysOrganization> allOrgs = getBaseMapper().getOrgListById(orgId);
        List<String> orgIds = allOrgs.stream().map(i -> i.getId()).collect(Collectors.toList());
        MPJLambdaWrapper<SysUser> queryWrapper = unityUserService.getLocalService().buildLambdaWrapper(filterParam, sortParam);
        queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
        // When the subtree list is empty, the query falls back to the given id instead of matching
        // nothing. The overload that takes noOrgId and noRoleId returns an empty page in that
        // case.
        if (orgIds.size() == 0) {
            queryWrapper.eq(SysUserOrganization::getOrgid, orgId);
        } else {
            queryWrapper.in(SysUserOrganization::getOrgid, orgIds);
        }
        queryWrapper.selectAll(SysUser.class);
        // A user linked to several organizations of the subtree appears once.
        queryWrapper.distinct();
        // The total counted by selectJoinPage counts distinct users after the caller's filter,
        // with the sort coming from the user service's wrapper.
        IPage<SysUser> results = sysUserMapper.selectJoinPage(new Page<>(page, size), SysUser.class, queryWrapper);
        SysUserUtil.wrapperUsers(results.getRecords());
        // Reset-password flags are filled only for the records of the current page.
        wrapperResetPassword(results.getRecords());
        return results;
    }

    private void wrapperResetPassword(List<SysUser> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        //查询重置密码
        List<SysUserSecurity> sysUserSecurities = sysUserSecurityMapper.selectBatchIds(users.stream().map(f -> f.getId()).collect(Collectors.toList()));
        for (SysUser user : users) {
            SysUserSecurity sysUserSecurity = sysUserSecurities.stream().filter(g -> g.getId().equals(user.getId())).findAny().orElse(null);
            if (sysUserSecurity != null) {
                user.setResetPassword(sysUserSecurity.getResetPassword());
            }
        }
    }

    private IPage<SysUser> queryOrgUsers(List<String> orgIds, String noOrgId, String noRoleId, String filterParam,
                                         String sortParam, int page, int size) throws Exception {
        // Without a sort parameter, the newest users come first.
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_createtime_DESC";
        }
        if (filterParam == null) {
            filterParam = "";
        }
        MPJLambdaWrapper<SysUser> queryWrapper = unityUserService.getLocalService().buildLambdaWrapper(filterParam, sortParam);
        // A null or empty organization list means no organization condition at all, so every user
        // the user wrapper allows is paged.
        if (orgIds != null && orgIds.size() > 0) {
            // Each join is added only when the filter has not already joined that table, so a
            // filter on organization fields does not produce the same join twice.
            if (!queryWrapper.checkJoinTable(SysUserOrganization.class)) {
                queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
            }
            if (!queryWrapper.checkJoinTable(SysOrganization.class)) {
                queryWrapper.leftJoin(SysOrganization.class, SysOrganization::getId, SysUserOrganization::getOrgid);
            }

            queryWrapper.in(SysUserOrganization::getOrgid, orgIds);
        }
        List<String> notInUserIds = new ArrayList<>();
        // Configured exclusions and the members of noOrgId are merged into one not-in list. For
        // example, configured id u1 and members u2 and u3 give notIn(u1, u2, u3).
        if (ObjectUtil.isNotEmpty(syncDataProperties.getExcludedUserPage())) {
            notInUserIds.addAll(syncDataProperties.getExcludedUserPage());
        }
        if (StrUtil.isNotBlank(noOrgId)) {
            List<String> userIds = unityUserOrganizationService.getLocalService().queryOrgUserIds(noOrgId);
            if (userIds.size() > 0) {
                notInUserIds.addAll(userIds);
            }
        }
        if (notInUserIds.size() > 0) {
            queryWrapper.notIn(SysUser::getId, notInUserIds);
        }

        // Holders of role noRoleId are excluded by a separate condition, and both exclusions apply
        // together.
        if (StrUtil.isNotBlank(noRoleId)) {
            List<String> userIds = sysUserRoleService.queryRoleUserIds(noRoleId);
            if (userIds.size() > 0) {
                queryWrapper.notIn(SysUser::getId, userIds);
            }
        }
        queryWrapper.selectAll(SysUser.class);
        // distinct is needed because, through the left join, a user linked to several of the
        // listed organizations would otherwise match once per link.
        queryWrapper.distinct();
        IPage<SysUser> results = sysUserMapper.selectJoinPage(new Page<>(page, size), SysUser.class, queryWrapper);
        SysUserUtil.wrapperUsers(results.getRecords());
        wrapperResetPassword(results.getRecords());
        return results;
    }

    @Override
    public IPage<SysUser> queryOrgUsers(String orgId, String noOrgId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        List<String> orgIds = new ArrayList<>();
        // A blank orgId gives an empty list, which the worker method treats as no organization
        // condition.
        if (StrUtil.isNotBlank(orgId)) {
            orgIds.add(orgId);
        }
        return queryOrgUsers(orgIds, noOrgId, noRoleId, filterParam, sortParam, page, size);
    }

    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String noOrgId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        //先获取所有分组下的所有机构
        List<SysOrganization> allOrgs = getBaseMapper().getOrgListById(orgId);
        List<String> orgIds = allOrgs.stream().map(i -> i.getId()).collect(Collectors.toList());
        // When no organization is found for the id, an empty page is returned without querying
        // users.
        if (orgIds.size() == 0) {
            return new Page<>();
        }
        return queryOrgUsers(orgIds, noOrgId, noRoleId, filterParam, sortParam, page, size);
    }

    @Override
    public List<SysUser> queryNonOrgUsers() {
        try {
            MPJLambdaWrapper<SysUser> queryWrapper = unityUserService.getLocalService().buildLambdaWrapper("", "");
            queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
            // The left join keeps users that have no link row, and requiring a null orgid selects
            // exactly those users.
            queryWrapper.isNull(SysUserOrganization::getOrgid);
            List<SysUser> allUsers = sysUserMapper.selectList(queryWrapper);
            SysUserUtil.wrapperUsers(allUsers);
            wrapperResetPassword(allUsers);
            return allUsers;
        } catch (Exception exception) {
            // Checked exceptions from building the wrapper are rethrown unchecked, because this
            // method declares none.
            throw new RuntimeException(exception);
        }
    }

    /**
     * 返回记录总数
     *
     * @param filterParam 查询参数
     * @return 记录总数
     */
    public int queryCount(String filterParam) throws Exception {
        if (filterParam == null) {
            filterParam = "";
        }
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper(filterParam, "");
        // A page of size 1 is requested only for its total, so the count carries the same scope as
        // the other queries.
        return (int) sysOrganizationMapper.selectPage(new Page<>(1, 1), queryWrapper).getTotal();
    }

    @Override
    public List<SysOrganization> queryUserOrgs(String userId) {
        List<SysOrganization> organizations = sysOrganizationMapper.queryUserOrgs(userId);
        // A super tenant gets the mapper's list as is. For others the ids are queried again
        // through buildLambdaWrapper, so organizations outside the caller's scope are dropped. An
        // empty list returns before an in condition with no values would be built.
        if (TenantUtil.isSuperTenant() || organizations.size() == 0) {
            return organizations;
        }
        MPJLambdaWrapper<SysOrganization> queryWrapper = this.buildLambdaWrapper("", "");
        queryWrapper.in(SysOrganization::getId, organizations.stream().map(f -> f.getId()).collect(Collectors.toList()));
        return sysOrganizationMapper.selectList(queryWrapper);
    }

    /**
     * 绑定用户信息
     *
     * @param list
     */
    public void bindUsersToOrg(List<SysOrganization> list) {
        // Every user-organization link is loaded, not only those of the given organizations, and
        // the users are fetched in one query.
        List<SysUserOrganization> userOrgs = unityUserOrganizationService.getLocalService().queryList("");
        List<String> userIds = userOrgs.stream().map(f -> f.getUserid()).collect(Collectors.toList());
        List<SysUser> users = unityUserService.getLocalService().query(userIds);
        // With no users or no links, the organizations are left untouched.
        if (users.isEmpty() || userOrgs.isEmpty()) {
            return;
        }
        Map<String, SysUser> sysUserMap = new HashMap<>();
        users.forEach(f -> sysUserMap.put(f.getId(), f));
        Map<String, List<SysUser>> mapUser = new HashMap<>();
        // Links with a blank orgid are dropped before grouping. A link whose user was not returned
        // by the user query is skipped, so an organization can map to an empty list.
        Map<String, List<SysUserOrganization>> groupedUserOrgs = userOrgs.stream().filter(f -> StrUtil.isNotBlank(f.getOrgid())).collect(Collectors.groupingBy(SysUserOrganization::getOrgid));
        for (Map.Entry<String, List<SysUserOrganization>> kv : groupedUserOrgs.entrySet()) {
            String orgId = kv.getKey();
            List<SysUser> subUsers = new ArrayList<>();
            mapUser.put(orgId, subUsers);
            kv.getValue().forEach(f -> {
                if (sysUserMap.containsKey(f.getUserid())) {
                    subUsers.add(sysUserMap.get(f.getUserid()));
                }
            });
        }
        for (SysOrganization org : list) {
            String orgId = org.getId();
            // Organizations without any link keep whatever bindUsers value they already had.
            if (mapUser.containsKey(orgId)) {
                List<SysUser> subUsers = mapUser.get(orgId);
                org.setBindUsers(subUsers);
            }
        }
    }

    /**
     * 根据ID删除组织机构
     *
     * @param id 组织机构ID
     */
    private void deleteById(String id) throws Exception {
        // Deletion is refused while any user link points at this organization. Organizations below
        // it are neither checked nor removed here.
        int iCount = unityUserOrganizationService.getLocalService().queryByOrgId(id).size();
        if (iCount > 0) {
            throw new Exception("该组织下已关联用户，不能删除!");
        }
        sysOrganizationMapper.deleteById(id);
        // Tenant and biz-manage links are removed by the orgid column, so none is left pointing at
        // the deleted organization.
        sysTenantOrganizationMapper.deleteByMap(MapUtil.of("f_orgid", id));
        sysBizManageOrganizationMapper.deleteByMap(MapUtil.of("f_orgid", id));
    }

    /**
     * 构建树
     *
     * @param list 用户组织 list
     * @return 树形结构数据
     */
    public List<SysOrganization> constructTreeWithNoParent(List<SysOrganization> list) {
        // A null or empty input yields an empty tree.
        if (ObjectUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        List<SysOrganization> datalist = new ArrayList<>();
        Set<String> selected = new HashSet<>();
        // Organizations are grouped by level, keeping input order within each level. The outer map
        // is a HashMap, so levels are visited in its iteration order.
        Map<Integer, LinkedHashMap<String, SysOrganization>> levelMap = new HashMap<>();
        for (SysOrganization data : list) {
            LinkedHashMap<String, SysOrganization> level = levelMap.get(data.getLevel());
            if (ObjectUtil.isEmpty(level)) {
                level = new LinkedHashMap<>();
                levelMap.put(data.getLevel(), level);
            }
            level.put(data.getId(), data);
        }
        for (Integer level : levelMap.keySet()) {
            levelMap.get(level).values().forEach(root -> {
                // Any organization not yet placed under a parent becomes a root at its own level,
                // so one whose parent is missing from the list still appears. Example: a level-2
                // node plus a level-3 node whose parent is absent give two roots.
                if (!selected.contains(root.getId())) {
                    datalist.add(root);
                    buildTree(root, levelMap, level + 1, selected);
                }
                selected.add(root.getId());
            });
        }
        return datalist;
    }

    private void buildTree(SysOrganization root, Map<Integer, LinkedHashMap<String, SysOrganization>> levelMap, Integer level, Set<String> selected) {
        List<SysOrganization> children = new LinkedList<>();
        // Recursion stops when no organization exists at the requested level.
        if (levelMap.get(level) == null) {
            return;
        }
        for (SysOrganization data : levelMap.get(level).values()) {
            if (ObjectUtil.isNotEmpty(root.getId()) && ObjectUtil.isNotEmpty(data.getPid())) {
                // A child must have the root's id as pid and must not already be placed. Marking
                // it selected at once stops it from being attached a second time or taken as a
                // root later.
                if (ObjectUtil.equal(data.getPid(), root.getId()) && !selected.contains(data.getId())) {
                    selected.add(data.getId());
                    children.add(data);
                }
            }
        }
        if (!children.isEmpty()) {
            root.setChildren(children);
            for (SysOrganization child : children) {
                // Each child recurses one level below its own stored level.
                buildTree(child, levelMap, child.getLevel() + 1, selected);
            }
        }
    }

    /**
     * 构建树
     *
     * @param list 用户组织 list
     * @return 树形结构数据
     */
    public List<SysOrganization> constructTree(List<SysOrganization> list) {
        // Starts at 99, so minLevel ends up as the smallest level in the list whenever some level
        // is below 99.
        int minLevel = 99;
        Map<String, List<SysOrganization>> childrenByPid = new HashMap<>();
        for (SysOrganization org : list) {
            //判断对象的父节点是否存在
            String key = org.getPid();
            // Organizations with an empty pid or pid "-1" are not indexed as anyone's child. The
            // check compares strings, so pid "0" is still indexed.
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (childrenByPid.containsKey(key)) {
                    List<SysOrganization> children = childrenByPid.get(key);
                    children.add(org);
                } else {
                    List<SysOrganization> children = new ArrayList<SysOrganization>();
                    children.add(org);
                    childrenByPid.put(key, children);
                }
            }
            if (org.getLevel() < minLevel)
                minLevel = org.getLevel();
        }
        // Only nodes at the lowest level are collected as roots, so a deeper node whose parent is
        // missing from the list appears in no returned tree.
        List<SysOrganization> results = new ArrayList<SysOrganization>();
        for (SysOrganization org : list) {
            //判断对象的id是否存在
            String key = org.getId();
            // Children lists are attached by reference, so a node hung under its parent carries
            // its own subtree as well.
            if (StringUtils.isNotBlank(key) && childrenByPid.containsKey(key)) {
                org.setChildren(childrenByPid.get(key));
            }
        }
        for (SysOrganization org : list) {
            // 子机构都挂上后再统计，下级机构才计得全
            if (org.getChildren() != null) {
                // Example: A with children B and C, and B with child D, gives B a count of 1 and A
                // a count of 3, when C and D have no children and a stored count of 0.
                org.setChildCount(doCount(org));
            }
            //获取最小 level 为根节点
            if (org.getLevel() == minLevel)
                results.add(org);
        }

        return results;
    }

    /**
     * 递归统计机构以下的机构数量：每个子机构计 1，再加上它下属的机构数量。
     * A node with no attached children returns its stored childCount if positive, otherwise 0.
     */
    private static Integer doCount(SysOrganization org) {
        List<SysOrganization> orgList = org.getChildren();
        Integer sum = 0;
        if (orgList == null || orgList.size() == 0) {
            if (org.getChildCount() > 0) {
                return org.getChildCount();
            } else {
                return sum;
            }
        }

        // 遍历循环
        if (orgList != null && orgList.size() > 0) {
            // Each child adds one for itself plus everything below it, so the result counts all
            // descendants, not only direct children.
            for (SysOrganization child : orgList) {
                // 累计计算集合数量
                sum += 1 + doCount(child);
            }
        }
        return sum;
    }

    @Override
    public MPJLambdaWrapper<SysOrganization> buildLambdaWrapper(String filterParam, String sortParam) {
        try {
            MPJQueryMapperUtil<SysOrganization> qmu = new MPJQueryMapperUtil<>();
            MPJLambdaWrapper<SysOrganization> queryWrapper = qmu.queryMapper(filterParam, sortParam, SysOrganization.class);
            // The caller's role level chooses the scope; any level other than bizAdmin uses the
            // tenant rule.
            RoleLevelEnum roleLevelEnum = this.getUserLevel();
            switch (roleLevelEnum) {
                case bizAdmin:
                    SysBizManage sysBizManage = BizManageUtil.getBizManage();
                    // A biz admin without a biz manage gets an empty path list, which
                    // wrapperQueryMapper does not leave unrestricted.
                    List<String> orgIdPaths = ObjectUtil.isEmpty(sysBizManage) ? Collections.emptyList() : sysBizManage.getOrganizations().stream().map(f -> f.getIdpath()).collect(Collectors.toList());
                    this.wrapperQueryMapper(queryWrapper, orgIdPaths);
                    break;
                default:
                    // A super tenant gets only the conditions of the filter itself.
                    if (TenantUtil.isSuperTenant()) {
                        break;
                    }
                    SysTenant sysTenant = getTenant();
                    List<String> tenantOrgIdPaths = sysTenant.getOrganizations().stream().map(f -> f.getIdpath()).collect(Collectors.toList());
                    this.wrapperQueryMapper(queryWrapper, tenantOrgIdPaths);
                    break;
            }
            return queryWrapper;
        } catch (Exception exception) {
            // Checked exceptions are rethrown unchecked, because this method declares none.
            throw new RuntimeException(exception);
        }
    }

    private void wrapperQueryMapper(MPJLambdaWrapper<SysOrganization> queryWrapper, List<String> orgIdPaths) {
        // An empty path list still adds a condition, on level -100, rather than leaving the query
        // open.
        if (orgIdPaths.isEmpty()) {
            queryWrapper.in(SysOrganization::getLevel, -100);
        } else {
            //包括下属机构的
            if (CommonLoginUserUtil.isBizAdmin() && !syncDataProperties.isBizManageRangeExtend()) {
                queryWrapper.in(SysOrganization::getIdpath, orgIdPaths);
            } else {
                queryWrapper.and(wrapper -> {
                    for (String orgIdPath : orgIdPaths) {
                        // Example: the path "10->20" matches "10->20" and "10->20->35". The
                        // prefixes are OR-ed inside one nested group, so they combine with the
                        // other conditions by AND.
                        wrapper.or().likeRight(SysOrganization::getIdpath, orgIdPath);
                    }
                });
            }
        }
    }
}
