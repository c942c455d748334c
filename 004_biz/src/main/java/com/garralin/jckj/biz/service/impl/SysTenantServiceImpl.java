/*
 * Manages tenants: saving them with unique names and generated ids, deleting them with their user
 * links, paging them with org, system and user details, and finding the tenants a user reaches. A
 * user reaches a tenant through a direct user-tenant link. A non-admin also reaches any tenant
 * bound to the user's org or to any parent of that org. queryByUserId merges both and drops
 * repeats by id. Join queries use MyBatis-Plus-Join lambda wrappers, while org and region bindings
 * come from separate services.
 */
package com.garralin.jckj.biz.service.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.jckj.base.support.StringUtils;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysTenantMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.service.SysTenantService;
import com.garralin.jckj.biz.service.SysUserTenantService;
import com.garralin.jckj.biz.service.sys.SysTenantOrganizationService;
import com.garralin.jckj.biz.service.sys.SysTenantRegionService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 租户管理 服务实现类
 * </p>
 *
 */
@Service
public class SysTenantServiceImpl extends MPJBaseServiceImpl<SysTenantMapper, SysTenant>  implements SysTenantService, com.garralin.jckj.biz.service.sys.SysTenantService {
    /**
     * Owns the user-tenant links that delete clears and queryByUserId reads.
     */
    @Autowired
    private SysUserTenantService sysUserTenantService;
    @Autowired
    SysOrganizationMapper sysOrganizationMapper;
    @Autowired
    SysSystemMapper sysSystemMapper;
    /**
     * Resolves a user's orgs and each org's parent chain for queryUserBindTenants.
     */
    @Autowired
    IUnityOrganizationService organizationService;
    @Autowired
    SysUserMapper sysUserMapper;
    @Autowired
    SysTenantOrganizationService sysTenantOrganizationService;
    @Autowired
    SysTenantRegionService sysTenantRegionService;
    /**
     * Rejects a duplicate name before saving. Example: saving a tenant named A while another row
     * already has the name A throws. Resaving tenant x under its own name passes, because x itself
     * is excluded from the count.
     */
    @Override
    public boolean saveOrUp(SysTenant sysTenant) {
        LambdaQueryWrapper<SysTenant> wrapper= Wrappers.<SysTenant>lambdaQuery();
        wrapper.eq(SysTenant::getName,sysTenant.getName());
        //当id不为空时视为修改
        if(StrUtil.isNotBlank(sysTenant.getId())){
            wrapper.ne(SysTenant::getId,sysTenant.getId());
        }
        Integer sameNameCount=count(wrapper);
        if(sameNameCount>0){
            throw new RuntimeException("名称【"+sysTenant.getName()+"】已存在！");
        }
        //id为空时生成新id
        if(StringUtils.isEmpty(sysTenant.getId())){
            // New ids are "gw" plus a snowflake id, unique also for tenants saved in the same
            // millisecond.
            sysTenant.setId("gw"+IdUtil.getSnowflakeNextIdStr());
        }
        //为空则新增，否则修改
        return saveOrUpdate(sysTenant);
    }

    /**
     * Deletes the tenant's user links and then the tenant in one transaction, so a runtime failure
     * in either step rolls back both.
     */
    @Override
    @Transactional
    public void delete(String id) {
        //租户删除时，需要删除用户租户
        List<SysUserTenant> users=sysUserTenantService.list(Wrappers.lambdaQuery(SysUserTenant.class).eq(SysUserTenant::getTenantid,id).select(SysUserTenant::getUserid));
        // Passes the linked user ids as one comma-joined string, for example "u1,u2". With no
        // linked users the string is empty.
        this.sysUserTenantService.deleteTenantUsers(id,users.stream().map(SysUserTenant::getUserid).collect(Collectors.joining(",")));
        removeById(id);
    }

    /**
     * Pages tenants by creation time, joins in the org name, then fills in each tenant's system
     * names and linked users.
     */
    @Override
    public IPage<SysTenant> queryPage(String filterParam, Integer page, Integer size) throws Exception {

        // The filter string becomes the base wrapper, and the order, join and columns are added on
        // top of it.
        MPJQueryMapperUtil<SysTenant> mPJQueryMapperUtil = new MPJQueryMapperUtil<>();
        MPJLambdaWrapper<SysTenant> queryWrapper = mPJQueryMapperUtil.queryMapper(filterParam,SysTenant.class);
        queryWrapper.orderByAsc(SysTenant::getCreatetime);
        // The left join keeps tenants that have no matching org; their orgname is then null.
        queryWrapper.leftJoin(SysOrganization.class,SysOrganization::getId,SysTenant::getOrgid);
        queryWrapper.selectAll(SysTenant.class);
        queryWrapper.selectAs(SysOrganization::getName,SysTenant::getOrgname);
        // The page holds one row per tenant; the linked users are loaded per tenant below, since a
        // join with them would page the joined rows.
        Page<SysTenant> pages= new Page<>(page,size);
        IPage<SysTenant> pageTenants= selectJoinListPage(pages,SysTenant.class,queryWrapper);

        //查询租户所拥有的系统,并赋值
        List<SysTenant> tenants=pageTenants.getRecords();
        // An empty page returns at once and runs no per-tenant queries.
        if(tenants.size()==0){
            return pageTenants;
        }
        // One wrapper is cleared and refilled for each tenant, so the loop runs one system query
        // and one user query per tenant on the page.
        MPJLambdaWrapper<SysSystem> subQuery= MPJWrappers.lambdaJoin();
        tenants.forEach(tenant->{
            subQuery.clear();
            subQuery.leftJoin(SysTenantSystem.class,SysTenantSystem::getSystemid,SysSystem::getId);
            subQuery.eq(SysTenantSystem::getTenantid,tenant.getId());
            subQuery.select(SysSystem::getName);
            List<String> systemNames=sysSystemMapper.selectJoinList(String.class,subQuery);
            // Names are comma-joined, which gives an empty string for a tenant with no systems.
            tenant.setSystemNames(String.join(",",systemNames));
            //查询租户的用户，赋值负责人
            MPJLambdaWrapper<SysUser> userQuery = MPJWrappers.<SysUser>lambdaJoin().selectAll(SysUser.class)
                    .innerJoin(SysUserTenant.class, SysUserTenant::getUserid, SysUser::getId)
                    .eq(SysUserTenant::getTenantid, tenant.getId());
            // The inner join returns only users that have a link row for this tenant.
            tenant.setUsers(sysUserMapper.selectJoinList(SysUser.class, userQuery));
        });
        return pageTenants;
    }

    /**
     * 获取用户所属租户的组织
     * @param userId 用户ID
     * @return
     */
    @Override
    public List<SysOrganization> queryTenantUserOrganizations(String userId) {
        // A blank user id yields an empty list without querying.
        List<SysOrganization> orgs=new ArrayList<>();
        if(StrUtil.isBlank(userId)){
            return orgs;
        }
        MPJLambdaWrapper<SysOrganization> queryWrapper= MPJWrappers.lambdaJoin();
        queryWrapper.leftJoin(SysTenant.class,SysTenant::getOrgid,SysOrganization::getId);
        queryWrapper.leftJoin(SysUserTenant.class,SysUserTenant::getTenantid,SysTenant::getId);
        // Filtering on the link table's user id drops rows where the left joins found no link. An
        // org appears once for each matching tenant link.
        queryWrapper.eq(SysUserTenant::getUserid,userId);
        orgs=sysOrganizationMapper.selectJoinList(SysOrganization.class,queryWrapper);

        return orgs;
    }

    /**
     * 根据用户id 获取用户所在组织及其上级组织绑定的租户
     * @param userId
     * @return
     */
    @Override
    public List<SysTenant> queryUserBindTenants(String userId) {
        //1. 通过用户id 查找用户所在的组织列表
        List<SysOrganization> sysOrganizations = organizationService.queryUserOrgs(userId);
        //2. 通过用户所在组织列表 查找上级组织列表
        List<SysOrganization> parSysOrganizations = new ArrayList<>();
        // Collects each org's parents; orgs that share ancestors add them more than once, before
        // the distinct step below, which compares with SysOrganization's equals.
        for (SysOrganization sysOrganization :sysOrganizations
        ) {
            parSysOrganizations.addAll(organizationService.queryAllParentOrg(sysOrganization.getId()));
        }

        //合并并去掉重复的项
        sysOrganizations.addAll(parSysOrganizations);
        sysOrganizations = sysOrganizations.stream().distinct().collect(Collectors.toList());

        //3. 根据机构id 列表 查询机构绑定的租户列表
        List<String> sysOrganizationIds = sysOrganizations.stream().map(f -> f.getId()).collect(Collectors.toList());

        // Returns before building an IN condition over an empty id list.
        if (sysOrganizationIds.size() == 0) return new ArrayList<>();

        LambdaQueryWrapper<SysTenant> tenantWrapper = Wrappers.lambdaQuery();
        tenantWrapper.in(SysTenant::getOrgid, sysOrganizationIds);
        // A tenant matches when its org is any of these ids.
        return this.list(tenantWrapper);
    }

    @Override
    public List<SysOrganization> queryOrganizations(String tenantId) {
        return sysTenantOrganizationService.queryBindOrgs(tenantId);
    }

    @Override
    public List<SysRegion> queryRegions(String tenantId) {
        return sysTenantRegionService.queryBindRegions(tenantId);
    }

    @Override
    public SysTenant queryByKey(String tenantKey) {
        // Returns null when no tenant has the key; getOne throws if several do.
        return getOne(Wrappers.lambdaQuery(SysTenant.class).eq(SysTenant::getKey, tenantKey));
    }

    /**
     * 用户直接关联的租户；isAdmin 为 false 时再加上用户所在组织及其上级组织绑定的租户
     */
    @Override
    public List<SysTenant> queryByUserId(String userId, boolean isAdmin) {
        // Example: a non-admin directly linked to T1, whose org binds T1 and T2, gets T1 then T2;
        // an admin gets only T1.
        List<String> tenantIds = sysUserTenantService.queryTenantIdsByUserId(userId);
        // listByIds is skipped for an empty id list, and the result is copied into an ArrayList so
        // bound tenants can be appended.
        List<SysTenant> tenants = tenantIds.isEmpty() ? new ArrayList<>() : new ArrayList<>(listByIds(tenantIds));
        if (!isAdmin) {
            List<String> ids = tenants.stream().map(SysTenant::getId).collect(Collectors.toList());
            // A bound tenant is skipped when its id is already among the direct ones, so none
            // repeats a direct tenant.
            queryUserBindTenants(userId).stream().filter(f -> !ids.contains(f.getId())).forEach(tenants::add);
        }
        return tenants;
    }
}
