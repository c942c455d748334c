/*
 * Maintains an organization tree stored as SysOrganization rows linked by pid, plus the
 * SysUserOrganization rows that bind users to organizations. Saves derive each new row's sort and
 * level from its siblings and parent. List queries build mapper filters from filter strings, may
 * narrow the result to the current request user's tenant subtree, can attach bound users, and are
 * then folded into nested trees by constructTree, which also fills recursive child counts. User
 * paging joins users to their link rows and organizations; binding replaces or removes link rows;
 * deletion is refused while any user link remains.
 */
package com.garralin.jckj.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.jckj.biz.constatn.RoleLevel;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.service.dev.IOrganizationService;
import com.garralin.jckj.biz.service.dev.IUserOrganizationService;
import com.garralin.jckj.biz.service.dev.IUserService;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.jckj.biz.service.sys.SysUserRoleService;
import com.garralin.sso.client.util.HttpServletUtil;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring service bean on MyBatis-Plus ServiceImpl, whose getBaseMapper() is also a
 * SysOrganizationMapper and is used alongside the injected field below.
 */
@Service
public class LocalOrganizationServiceImpl extends ServiceImpl<SysOrganizationMapper, SysOrganization> implements IOrganizationService {
    @Autowired
    SysOrganizationMapper sysOrganizationMapper;

    @Autowired
    IUserOrganizationService sysUserOrganizationService;

    /**
     * The qualifier picks the IUserService bean named localUserServiceImpl when several
     * implementations exist.
     */
    @Autowired
    @Qualifier("localUserServiceImpl")
    IUserService sysUserService;

    /**
     * Used only by getCurrentUserId to turn the current HTTP request into a user id.
     */
    @Autowired
    IOauth2Service auth2Service;

    @Autowired
    SysUserMapper sysUserMapper;

    @Autowired
    SysUserRoleService sysUserRoleService;

    /**
     * A blank id means insert and anything else means update. A blank pid is stored as "0" before
     * the parent lookup, so top-level rows share pid "0".
     */
    @Override
    public void saveOrUp(SysOrganization org) throws Exception {
        if (StrUtil.isBlank(org.getPid())) {
            org.setPid("0");
        }
        SysOrganization pOrg = sysOrganizationMapper.selectById(org.getPid());
        boolean isAdd = false;
        if (StrUtil.isBlank(org.getId())) {
            isAdd = true;
            // New rows go after their siblings: if the largest sort under this pid is 3 the new
            // row gets 4, and with no siblings (null) it gets 1.
            Integer maxOrder = sysOrganizationMapper.queryMaxOrderByPid(org.getPid());
            int order = (maxOrder == null) ? 1 : maxOrder + 1;
            org.setSort(order);
            // Level is the parent's level plus one, or 1 when no row has the pid as its id, which
            // includes pid "0" unless such a row exists.
            int level = pOrg == null ? 1 : pOrg.getLevel() + 1;
            org.setLevel(level);
        } else {
            isAdd = false;
            // On update the stored level is kept and the caller's sort is written as given, so
            // changing pid here does not recompute level.
            SysOrganization oldOrg = sysOrganizationMapper.selectById(org.getId());
            org.setLevel(oldOrg.getLevel());
        }

        buildAllName(org);

        if (isAdd) {
            sysOrganizationMapper.insert(org);
        } else {
            sysOrganizationMapper.updateById(org);
        }


    }

    /**
     * Saves run one at a time in list order and the first exception stops the rest. A parent must
     * therefore be saved before its children for their level to be derived from it.
     */
    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception {
        for (SysOrganization org : orgs) {
            saveOrUp(org);
        }
    }

    /**
     * Uses queryList, so the same access check and tenant narrowing apply before users are
     * optionally attached and the tree is built.
     */
    @Override
    public List<SysOrganization> queryTree(String filterParam, boolean bindUser) throws Exception {
        List<SysOrganization> list = this.queryList(filterParam);
        if (bindUser) {
            bindUsersToOrg(list);
        }
        return constructTree(list);
    }

    /**
     * filterParam is ignored and every organization is loaded with no user or tenant check.
     */
    @Override
    public List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception {
        List<SysOrganization> list = sysOrganizationMapper.selectList(null);
        return constructTree(list);
    }

    @Override
    public List<SysOrganization> queryList(String filterParam) throws Exception {
        if (filterParam == null) filterParam = "";
        // Needs a current request, since the user id comes from the request through the OAuth2
        // service.
        String userId = getCurrentUserId();
        SysUser user = sysUserMapper.selectById(userId);

        //根据用户查询对应租户的机构
        List<SysOrganization> tenantOrgs = queryTenantUserOrganizations(userId);
        boolean isAdmin = false;
        // With no tenant organizations, a missing user, a null level or the common-user level is
        // refused. Other levels continue and see the unrestricted filtered list.
        if (tenantOrgs.size() == 0) {
            if (user == null || (user.getUserlevel() == null || user.getUserlevel().intValue() == RoleLevel.commonUser.getValue())) {
                throw new Exception("用户无访问权限");
            }
            // isAdmin can only become true when tenantOrgs is empty, so tenant mode below depends
            // on tenantOrgs alone.
            if (user.getUserlevel().intValue() == RoleLevel.superAdmin.getValue()) {
                isAdmin = true;
            }
        }

        boolean isTenantMode = false;
        SysOrganization tenantOrg = null;
        //拥有租户权限
        if (tenantOrgs.size() > 0 && !isAdmin) {
            // When the user belongs to several tenants, only the first returned tenant
            // organization is used as the root.
            tenantOrg = tenantOrgs.get(0);
            isTenantMode = true;
        }

        //多表查询
        MPJQueryMapperUtil<SysOrganization> qmu = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<SysOrganization> queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> list = sysOrganizationMapper.selectList(queryWrapper);

        List<SysOrganization> resultList = new ArrayList<>();
        // The tenant organization is added even if the filter would exclude it. Its descendants
        // come only from the filtered list, so a filtered-out child also drops its whole subtree.
        if (isTenantMode) {
            resultList.add(tenantOrg);
            getNoRelateOrgs(tenantOrg.getId(), resultList, list);
        } else {
            resultList = list;
        }
        return resultList;
    }

    /**
     * 获取非关联机构，用于租户使用，将当前租户机构下的所有子机构找出
     *
     * @param pid
     * @param results
     * @param allOrgs
     */
    private void getNoRelateOrgs(String pid, List<SysOrganization> results, List<SysOrganization> allOrgs) {
        // Depth-first preorder walk: each direct child of pid is appended and then its own
        // children, so with T→A→C and T→B the result grows T, A, C, B. Every call rescans all of
        // allOrgs.
        for (SysOrganization org : allOrgs) {
            if (org.getPid().equals(pid)) {
                results.add(org);
                getNoRelateOrgs(org.getId(), results, allOrgs);
            }
        }
    }

    /**
     * Only null is rejected, so an empty id still reaches the mapper. The rows returned by
     * getOrgListById get their users bound and are then shaped into a tree.
     */
    @Override
    public List<SysOrganization> queryListById(String id) throws Exception {
        if (id == null) {
            throw new Exception("机构ID不能为空!");
        }

        List<SysOrganization> list = sysOrganizationMapper.getOrgListById(id);
        //加载机构用户
        bindUsersToOrg(list);
        return constructTree(list);
    }


    @Override
    public List<SysOrganization> queryAllParentOrg(String id) {
        if (id == null) {
            throw new ServiceException("机构ID不能为空!");
        }
        // The caller receives the rows in the opposite order to the one getOrgListById's sibling
        // getAllParentOrg returns.
        List<SysOrganization> result = sysOrganizationMapper.getAllParentOrg(id);
        //结果颠倒
        Collections.reverse(result);
        return result;
    }

    /**
     * page and size go straight into the MyBatis-Plus Page, so its paging rules decide page
     * numbering and size handling.
     */
    @Override
    public IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception {
        if (filterParam == null) filterParam = "";
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        Page<SysOrganization> pages = new Page<SysOrganization>(page, size);
        return sysOrganizationMapper.selectPage(pages, queryWrapper);
    }

    @Override
    public SysOrganization findOneById(String id, String filterParam) throws Exception {
        // Only direct children are attached, not deeper levels. The children query runs even when
        // no organization has this id, and null is then returned.
        SysOrganization org = sysOrganizationMapper.selectById(id);
        if (filterParam == null) filterParam = "";
        // A direct-child condition is appended to the caller's filter; an empty filter with id 12
        // becomes ";pid_EQ_12".
        filterParam = filterParam + ";pid_EQ_" + id;
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);
        if (org != null) org.setChildren(orgs);
        return org;
    }

    @Override
    public SysOrganization findOneByName(String name, String filterParam) throws Exception {
        LambdaQueryWrapper<SysOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysOrganization::getName, name);
        // selectOne expects at most one organization with this exact name; with none, null is
        // returned before any child query.
        SysOrganization org = sysOrganizationMapper.selectOne(wrapper);

        if (org == null) return org;
        if (filterParam == null) filterParam = "";
        filterParam = filterParam + ";pid_EQ_" + org.getId();
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        List<SysOrganization> orgs = sysOrganizationMapper.selectList(queryWrapper);
        if (org != null) org.setChildren(orgs);
        return org;

    }

    @Override
    public void batchDelete(String ids) throws Exception {
        // Ids are split on commas without trimming, so "1, 2" yields " 2". Deletion stops at the
        // first organization that still has users, leaving earlier ids already deleted.
        if (StrUtil.isBlank(ids)) {
            return;
        }
        List<String> idList = Arrays.asList(ids.split(","));
        for (String id : idList) {
            deleteById(id);
        }
    }

    @Override
    public void bindUsers(String orgId, String userIds) {
        // A blank string binds nothing. Each listed id, including repeats, becomes its own link
        // object.
        if (StrUtil.isBlank(userIds)) return;
        String[] userIdArr = userIds.split(",");
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        List<String> userIdList = Arrays.asList(userIdArr);
        for (String userId : userIdList) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }

        // Existing links for this organization and these users are removed first, so re-binding
        // the same user replaces the link instead of adding another.
        sysUserOrganizationService.removeByOrgUserIds(orgId, userIdList);
        sysUserOrganizationService.saveBatch(userOrgs);
    }

    @Override
    public void bindOneUser(String orgId, String userId) {
        // Same remove-then-save order as bindUsers, for one user.
        sysUserOrganizationService.removeByOrgUserId(orgId, userId);
        SysUserOrganization userOrg = new SysUserOrganization();
        userOrg.setUserid(userId);
        userOrg.setOrgid(orgId);
        sysUserOrganizationService.saveOne(userOrg);
    }

    @Override
    public void removeBindUser(String orgId, String userIds) {
        // There is no blank check here; an empty string splits into one empty id that is passed on
        // as is.
        String[] userIdArr = userIds.split(",");

        for (String userId : userIdArr) {
            sysUserOrganizationService.removeByOrgUserId(orgId, userId);
        }
    }

    @Override
    public List<SysUser> queryRelUsers(String orgId) {
        // Only users linked directly to this organization are returned, not users of its
        // descendants.
        List<SysUserOrganization> organizations = sysUserOrganizationService.queryByOrgId(orgId);
        return sysUserService.query(organizations.stream().map(f -> f.getUserid()).collect(Collectors.toList()));
    }

    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String filterParam, String sortParam, int page, int size) throws Exception {
        // The organization set comes from getOrgListById. If it is empty the query falls back to
        // an equality match on orgId itself.
        List<SysOrganization> allOrgs = getBaseMapper().getOrgListById(orgId);
        List<String> orgIds = allOrgs.stream().map(i -> i.getId()).collect(Collectors.toList());

        MPJQueryMapperUtil mpjQueryMapperUtil = new MPJQueryMapperUtil();
        MPJLambdaWrapper<SysUser> queryWrapper = mpjQueryMapperUtil.queryMapper(filterParam, sortParam, SysUser.class);

        queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
        if (orgIds.size() == 0) {
            queryWrapper.eq(SysUserOrganization::getOrgid, orgId);
        } else {
            queryWrapper.in(SysUserOrganization::getOrgid, orgIds);
        }

        IPage<SysUser> pages = new Page(page, size);
        return sysUserMapper.selectJoinPage(pages, SysUser.class, queryWrapper);
    }

    /**
     * An empty or null orgId list adds no organization condition, so every user matching the
     * filter can appear. A default sort of newest createtime first is used when none is given.
     */
    private IPage<SysUser> queryOrgUsers(List<String> orgId, String noOrgId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        if (StrUtil.isBlank(sortParam)) {
            sortParam = "SORT_createtime_DESC";
        }

        if (filterParam == null) {
            filterParam = "";
        }
        MPJQueryMapperUtil mpjQueryMapperUtil = new MPJQueryMapperUtil();
        MPJLambdaWrapper<SysUser> queryWrapper = mpjQueryMapperUtil.queryMapper(filterParam, sortParam, SysUser.class);
        // Users are left-joined to their link rows and to the linked organizations, so one user
        // with several links yields several joined rows before distinct.
        queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
        queryWrapper.leftJoin(SysOrganization.class, SysOrganization::getId, SysUserOrganization::getOrgid);

        if (orgId != null && orgId.size() > 0) {
            queryWrapper.in(SysUserOrganization::getOrgid, orgId);
        }

        // Members of noOrgId, or of noRoleId below, are excluded by id. An empty member list adds
        // no condition, since the notIn is only applied to a non-empty list.
        if (StrUtil.isNotBlank(noOrgId)) {
            List<String> userIds = sysUserOrganizationService.queryOrgUserIds(noOrgId);
            if (userIds.size() > 0) {
                queryWrapper.notIn(SysUser::getId, userIds);
            }
        }

        if (StrUtil.isNotBlank(noRoleId)) {
            List<String> userIds = sysUserRoleService.queryRoleUserIds(noRoleId);
            if (userIds.size() > 0) {
                queryWrapper.notIn(SysUser::getId, userIds);
            }
        }
        // Selecting only user columns with distinct collapses the join duplicates into one row per
        // user, which keeps the page count per user.
        queryWrapper.selectAll(SysUser.class);
        queryWrapper.distinct();
        IPage<SysUser> pages = new Page<>(page, size);
        IPage<SysUser> results = sysUserMapper.selectJoinPage(pages, SysUser.class, queryWrapper);

        // Organization names are filled per record on the returned page, one queryUserOrgs call
        // for each user.
        results.getRecords().forEach(sysUser -> {
            List<SysOrganization> orgs = queryUserOrgs(sysUser.getId());
            sysUser.setOrgNames(orgs.stream().map(f -> f.getName()).collect(Collectors.toList()));
        });
        return results;
    }

    //根据机构id查询机构下的用户，但不包含子级机构下的用户
    @Override
    public IPage<SysUser> queryOrgUsers(String orgId, String noOrgId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        // A blank orgId leaves the list empty, which means no organization restriction rather than
        // no users.
        List<String> orgIds = new ArrayList<>();
        if (StrUtil.isNotBlank(orgId)) {
            orgIds.add(orgId);
        }
        return queryOrgUsers(orgIds, noOrgId, noRoleId, filterParam, sortParam, page, size);
    }

    //根据机构id查询所有关联的用户，包括子级机构下的用户
    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String noOrgId, String noRoleId, String filterParam, String sortParam, int page, int size) throws Exception {
        List<SysOrganization> allOrgs = getBaseMapper().getOrgListById(orgId);
        List<String> orgIds = allOrgs.stream().map(i -> i.getId()).collect(Collectors.toList());
        // Unlike the five-argument queryAllRelUsers, an empty organization set returns an empty
        // page instead of falling back to orgId.
        if (orgIds.size() == 0) {
            return new Page<SysUser>();
        }
        return queryOrgUsers(orgIds, noOrgId, noRoleId, filterParam, sortParam, page, size);

    }

    @Override
    public List<SysUser> queryNonOrgUsers() {
        try {
            // Keeps users whose id appears in no link row. The check is a List.contains per user,
            // and checked exceptions are rethrown unchecked.
            List<SysUser> allUsers = sysUserService.queryList("");
            List<SysUserOrganization> organizations = sysUserOrganizationService.queryList("");
            List<String> orgUserIds = organizations.stream().map(f -> f.getUserid()).collect(Collectors.toList());
            return allUsers.stream().filter(f -> !orgUserIds.contains(f.getId())).collect(Collectors.toList());
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public int queryCount(String filterParam) throws Exception {
        // Same filter syntax as queryPage, counted instead of paged.
        if (filterParam == null) filterParam = "";
        MyBatisQueryMapperUtils<SysOrganization> qmu = new MyBatisQueryMapperUtils<>();
        QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysOrganization.class);
        return sysOrganizationMapper.selectCount(queryWrapper);
    }

    @Override
    public List<SysOrganization> queryUserOrgs(String userId) {
        return sysOrganizationMapper.queryUserOrgs(userId);
    }

    @Override
    public void bindUsersToOrg(List<SysOrganization> list) {
        // Every link row and every linked user is loaded whatever the list holds, and each
        // organization in the list is then matched against them by id.
        List<SysUserOrganization> userOrgs = sysUserOrganizationService.queryList("");
        List<String> userIds = userOrgs.stream().map(f -> f.getUserid()).collect(Collectors.toList());
        List<SysUser> users = sysUserService.query(userIds);
        // If no links or no users exist, the orgs are left untouched, with bindUsers not set.
        if (users.isEmpty() || userOrgs.isEmpty()) {
            return;
        }
        Map<String, SysUser> sysUserMap = new HashMap<>();
        users.forEach(f -> sysUserMap.put(f.getId(), f));
        
        Map<String, List<SysUser>> mapUser = new HashMap<>();
        // Links with a blank orgid are dropped. A link whose user id has no loaded user is
        // skipped, so org 7 linked to users u1 and u9 with only u1 loaded gets [u1].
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
        // Organizations with no link keep whatever bindUsers they already had rather than
        // receiving an empty list.
        for (SysOrganization org : list) {
            String orgId = org.getId();
            if (mapUser.containsKey(orgId)) {
                List<SysUser> subUsers = mapUser.get(orgId);
                org.setBindUsers(subUsers);
            }
        }
    }


    private void deleteById(String id) throws Exception {
        //校验是否关联用户
        int iCount = sysUserOrganizationService.queryByOrgId(id).size();

        // Only user links are checked before the row is deleted.
        if (iCount > 0) {
            throw new Exception("该组织下已关联用户，不能删除!");
        }

        sysOrganizationMapper.deleteById(id);
    }

    private void buildChildALlName(SysOrganization org) {
    }

    private void buildAllName(SysOrganization org) {

    }

    /**
     * Children are grouped by pid, and blank pids and "-1" are never parents. Roots are the rows
     * at the lowest level in the list, not rows whose parent is missing: with levels 2, 3, 3 only
     * the level-2 rows are returned. The child lists are set on the passed-in objects themselves.
     */
    @Override
    public List<SysOrganization> constructTree(List<SysOrganization> list) {
        int minLevel = 99;
        Map<String, List<SysOrganization>> mapParam = new HashMap<>();
        for (SysOrganization org : list) {
            String key = org.getPid();
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(org);
                } else {
                    List<SysOrganization> childList = new ArrayList<>();
                    childList.add(org);
                    mapParam.put(key, childList);
                }
            }
            if (org.getLevel() < minLevel) minLevel = org.getLevel();
        }

        List<SysOrganization> results = new ArrayList<>();
        for (SysOrganization org : list) {
            String key = org.getId();
            if (StringUtils.isNotBlank(key) && mapParam.containsKey(key)) {
                org.setChildren(mapParam.get(key));
            }
            // A row deeper than minLevel whose parent is not in the list appears in no root's
            // subtree and is not returned.
            if (org.getLevel() == minLevel) results.add(org);
        }
        // Counted once every child list is attached, so the recursion sees the whole subtree
        // whatever the order of the list.
        for (SysOrganization org : list) {
            if (org.getChildren() != null) org.setChildCount(doCount(org));
        }

        return results;
    }

    /**
     * Walks organization to tenant (by tenant orgid) to user-tenant and keeps rows linked to this
     * user. A blank user id returns an empty list, so queryList falls through to the level check.
     */
    private List<SysOrganization> queryTenantUserOrganizations(String userId) {
        List<SysOrganization> orgs = new ArrayList<>();
        if (StrUtil.isBlank(userId)) return orgs;

        MPJLambdaWrapper<SysOrganization> queryWrapper = MPJWrappers.<SysOrganization>lambdaJoin();
        queryWrapper.leftJoin(SysTenant.class, SysTenant::getOrgid, SysOrganization::getId);
        queryWrapper.leftJoin(SysUserTenant.class, SysUserTenant::getTenantId, SysTenant::getId);
        queryWrapper.eq(SysUserTenant::getUserid, userId);
        orgs = sysOrganizationMapper.selectJoinList(SysOrganization.class, queryWrapper);

        return orgs;
    }

    /**
     * 递归统计所有根机构以下的机构数量
     *
     * @param org
     * @return
     */
    private static Integer doCount(SysOrganization org) {
        // Each child counts as one plus all of its own descendants. For A with children B and C,
        // and B with child D: D gives 0, B gives 1, C gives 0, and A gives (1+1)+(1+0)=3.
        List<SysOrganization> orgList = org.getChildren();
        Integer sum = 0;
        if (orgList == null || orgList.size() == 0) {
            // A leaf with no attached children keeps a positive childCount it already holds, so
            // earlier counts survive on nodes whose children were not loaded.
            if (org.getChildCount() > 0) {
                return org.getChildCount();
            }
            return sum;
        }
        if (orgList != null && orgList.size() > 0) {
            for (SysOrganization child : orgList) {
                // 子机构本身加上其下所有机构
                sum = sum + 1 + doCount(child);
            }
        }
        return sum;
    }

    private String getCurrentUserId() {
        // The request comes from HttpServletUtil, so this only yields a user inside a request the
        // OAuth2 service can resolve.
        HttpServletRequest request = HttpServletUtil.getRequest();
        return auth2Service.queryCurrentUserId(request);
    }
}
