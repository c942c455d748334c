/*
 * Manages links between users, tenants, systems and tenant menus through MyBatis-Plus, and each
 * public method runs in one Spring transaction because of the class-level @Transactional. User
 * links live in the SysUserTenant table this service owns. System and menu links go through the
 * tenant-system and tenant-menu services, and joined reads go through the system and user mappers.
 * Adding a tenant admin also sets the user's level to 2 and grants the tenant-admin catalog, while
 * removing a user's last tenant link sets the level to 3 and drops that catalog, so the user
 * record stays in step only when links change through these methods. Comma-separated id strings
 * are split without trimming, so spaces become part of the ids.
 */
package com.garralin.jckj.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.entity.SysTenantSystem;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.mapper.SysSystemMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysUserTenantMapper;
import com.garralin.jckj.biz.service.SysUserTenantService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysTenantMenuService;
import com.garralin.jckj.biz.service.sys.SysTenantSystemService;
import com.garralin.jckj.biz.service.sys.SysUserCatalogService;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Both implemented interfaces share a simple name, so the second one is written fully qualified. A
 * runtime exception in any method rolls back everything that method wrote, including user-level
 * changes made earlier in a loop.
 */
@Service
@Transactional
public class SysUserTenantServiceImpl extends ServiceImpl<SysUserTenantMapper, SysUserTenant> implements SysUserTenantService, com.garralin.jckj.biz.service.sys.SysUserTenantService {

    @Autowired
    SysTenantSystemService sysTenantSystemService;

    @Autowired
    SysSystemMapper sysSystemMapper;

    /**
     * Used only for the delete in deleteTenantUsers; other reads and writes of the same table go
     * through this service's own list, count and saveBatch.
     */
    @Autowired
    SysUserTenantMapper sysUserTenantMapper;

    @Autowired
    SysUserMapper sysUserMapper;

    @Autowired
    SysTenantMenuService sysTenantMenuService;

    @Autowired
    IUnityUserService userService;

    @Autowired
    SysUserCatalogService sysUserCatalogService;

    @Override
    public void deleteTenantUsers(String tenantId, String userIds) {
        // Blank tenant or user ids make the call a no-op, so no delete runs with a missing
        // condition.
        if(StrUtil.isBlank(tenantId) || StrUtil.isBlank(userIds)) {
            return;
        }

        List<String> userIdList = Arrays.asList(userIds.split(","));

        LambdaQueryWrapper<SysUserTenant> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysUserTenant::getTenantid, tenantId);
        queryWrapper.in(SysUserTenant::getUserid, userIdList);
        // Removes only this tenant's links for the listed users; their links to other tenants
        // stay.
        sysUserTenantMapper.delete(queryWrapper);

        // Clearing drops the tenant condition, so the next query finds each listed user's links in
        // any tenant. If the condition were kept, the rows just deleted would match nothing and
        // every listed user would be demoted.
        queryWrapper.clear();
        queryWrapper.in(SysUserTenant::getUserid, userIdList);
        List<SysUserTenant> userTenants = this.list(queryWrapper);
        List<String> mapUserIds = userTenants.stream().map(i -> i.getUserid()).collect(Collectors.toList());
        List<String> userValidIds = new ArrayList<>();
        // Example: userIds "a,b" where a still belongs to tenant T2 gives mapUserIds = [a], so
        // only b is collected for demotion.
        for (String userId : userIdList) {
            if(!mapUserIds.contains(userId)) {
                userValidIds.add(userId);
            }
        }

        //没有租户了，需要变为普通用户
        if(userValidIds.size() > 0) {
            LambdaUpdateWrapper<SysUser> updateWrapper = Wrappers.lambdaUpdate();
            // Users with no tenant left get userlevel 3 in a single update, then lose their
            // tenantAdmin catalog one user at a time.
            updateWrapper.set(SysUser::getUserlevel, 3);
            updateWrapper.in(SysUser::getId, userValidIds);
            sysUserMapper.update(null, updateWrapper);
            userValidIds.forEach(userId -> sysUserCatalogService.deleteByUserId(userId, RoleLevelEnum.tenantAdmin));
        }
    }

    @Override
    public void bindSystems(String tenantId, String systemIds) {
        // Existing links and menus for just these systems are removed first, so re-binding a
        // system also clears its menu selection, while the tenant's other systems stay bound.
        // Example: tenant T bound to s1 and s3 with systemIds "s1,s2" leaves s3 untouched and
        // inserts fresh rows for s1 and s2.
        removeBindSystems(tenantId, systemIds);
        String[] systemIdArr = systemIds.split(",");
        List<SysTenantSystem> sysTenantSystems = new ArrayList<>();
        for (String systemId : systemIdArr) {
            SysTenantSystem sysTenantSystem = new SysTenantSystem();
            sysTenantSystem.setSystemid(systemId);
            sysTenantSystem.setTenantid(tenantId);
            sysTenantSystems.add(sysTenantSystem);
        }

        if(sysTenantSystems.size() > 0) {
            sysTenantSystemService.saveBatch(sysTenantSystems);
        }
    }

    @Override
    public void bindMenus(String tenantId, String systemId, List<SysTenantMenu> menus) {
        // Replaces the whole menu set of one tenant and system: the old rows are deleted, then the
        // given list is saved as is, so the caller must fill the tenant and system ids on each
        // menu.
        LambdaQueryWrapper<SysTenantMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysTenantMenu::getTenantid, tenantId);
        menuWrapper.eq(SysTenantMenu::getSystemid, systemId);
        sysTenantMenuService.remove(menuWrapper);
        sysTenantMenuService.saveBatch(menus);
    }

    @Override
    public void removeBindSystems(String tenantId, String systemIds) {
        if(StrUtil.isBlank(tenantId) || StrUtil.isBlank(systemIds)) {
            return;
        }

        List<String> systemIdList = Arrays.asList(systemIds.split(","));

        // Deletes the tenant-system links first, then the tenant's menus for the same systems, so
        // no menus are left behind for an unbound system.
        LambdaQueryWrapper<SysTenantSystem> clearWrapper = Wrappers.lambdaQuery();
        clearWrapper.eq(SysTenantSystem::getTenantid, tenantId);
        clearWrapper.in(SysTenantSystem::getSystemid, systemIdList);
        sysTenantSystemService.remove(clearWrapper);

        LambdaQueryWrapper<SysTenantMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysTenantMenu::getTenantid, tenantId);
        menuWrapper.in(SysTenantMenu::getSystemid, systemIdList);
        sysTenantMenuService.remove(menuWrapper);
    }

    @Override
    public List<SysSystem> queryBindSystems(String tenantId) {
        MPJLambdaWrapper<SysSystem> queryWrapper = MPJWrappers.lambdaJoin();
        // The where-condition on the joined tenant column keeps only systems linked to this
        // tenant. The left join to users still returns systems without a matching creator, with a
        // null creator name.
        queryWrapper.leftJoin(SysTenantSystem.class, SysTenantSystem::getSystemid, SysSystem::getId);
        queryWrapper.eq(SysTenantSystem::getTenantid, tenantId);
        queryWrapper.leftJoin(SysUser.class, SysUser::getId, SysSystem::getCreatorid);
        queryWrapper.selectAll(SysSystem.class);
        // Fills creatorname from the creator's aname column rather than from a SysSystem column.
        queryWrapper.selectAs(SysUser::getAname, SysSystem::getCreatorname);
        return sysSystemMapper.selectJoinList(SysSystem.class, queryWrapper);
    }

    @Override
    public List<SysTenantMenu> queryBindMenus(String tenantId, String systemId) {
        LambdaQueryWrapper<SysTenantMenu> menuWrapper = Wrappers.lambdaQuery();
        menuWrapper.eq(SysTenantMenu::getTenantid, tenantId);
        menuWrapper.eq(SysTenantMenu::getSystemid, systemId);
        return sysTenantMenuService.list(menuWrapper);
    }

    @Override
    public List<SysSystem> queryBindSystemsByUserId(String userId) {
        MPJLambdaWrapper<SysSystem> queryWrapper = MPJWrappers.lambdaJoin();
        // Joins system to tenant link to user-tenant link, so a system shared by several of the
        // user's tenants comes back once per tenant.
        queryWrapper.leftJoin(SysTenantSystem.class, SysTenantSystem::getSystemid, SysSystem::getId);
        queryWrapper.leftJoin(SysUserTenant.class, SysUserTenant::getTenantid, SysTenantSystem::getTenantid);
        queryWrapper.eq(SysUserTenant::getUserid, userId);
        queryWrapper.leftJoin(SysUser.class, SysUser::getId, SysSystem::getCreatorid);
        queryWrapper.selectAll(SysSystem.class);
        queryWrapper.selectAs(SysUser::getAname, SysSystem::getCreatorname);
        return sysSystemMapper.selectJoinList(SysSystem.class, queryWrapper);
    }

    @Override
    public List<String> queryTenantIdsByUserId(String userId) {
        LambdaQueryWrapper<SysUserTenant> userTenantWrapper = Wrappers.lambdaQuery();
        userTenantWrapper.eq(SysUserTenant::getUserid, userId);
        List<SysUserTenant> userTenants = this.list(userTenantWrapper);
        // Returns one tenant id per link row, and an empty list when the user has none.
        return userTenants.stream().map(f -> f.getTenantid()).collect(Collectors.toList());
    }

    @Override
    public void addTenantUsers(String userIds, String tenantId, Integer isAdmin) {
        List<SysUserTenant> toAdd = new ArrayList<>();
        for (String userId : userIds.split(",")) {
            // An existing link for this user and tenant aborts the whole call. Nothing is saved
            // until saveBatch, so no links from this call are written.
            int exist = this.count(Wrappers.lambdaQuery(SysUserTenant.class)
                    .eq(SysUserTenant::getUserid, userId)
                    .eq(SysUserTenant::getTenantid, tenantId));
            if(exist>0){
                throw new RuntimeException("当前用户已存在！");
            }
            // isAdmin is unboxed here, and only the value 1 takes the admin path.
            if(isAdmin==1){
                // A user may be admin of at most one tenant: an admin link in any tenant blocks
                // this one.
                exist = this.count(Wrappers.lambdaQuery(SysUserTenant.class)
                        .eq(SysUserTenant::getUserid, userId)
                        .eq(SysUserTenant::getIsAdmin, 1));
                if(exist>0){
                    throw new RuntimeException("用户已是租户管理员！");
                }
                //管理员，需变更为租户级别用户
                SysUser user = sysUserMapper.selectById(userId);
                // Sets userlevel 2; deleteTenantUsers sets 3 once the user has no tenant left.
                user.setUserlevel(2);
                sysUserMapper.updateById(user);
                //赋予租户管理员用户目录
                SysUserCatalog sysUserCatalog = new SysUserCatalog();
                sysUserCatalog.setUserid(userId);
                sysUserCatalog.setUserCatalog(RoleLevelEnum.tenantAdmin.getValue());
                // saveOrUp adds or refreshes the tenantAdmin catalog entry that deleteTenantUsers
                // removes later.
                sysUserCatalogService.saveOrUp(sysUserCatalog);
            }

            toAdd.add(SysUserTenant.builder().tenantid(tenantId).userid(userId).isAdmin(isAdmin).build());
        }
        // All links are inserted in one batch, and only after every user has passed the checks.
        this.saveBatch(toAdd);
    }

    @Override
    public void bindUsers(String userIds, String tenantId, Integer isAdmin) {
        // Same as addTenantUsers. The argument order is userIds first and tenantId second, the
        // reverse of removeBindUsers.
        addTenantUsers(userIds, tenantId, isAdmin);
    }

    @Override
    public void removeBindUsers(String tenantId, String userIds) {
        deleteTenantUsers(tenantId, userIds);
    }

    @Override
    public List<SysUser> queryBindUsers(String tenantId) {
        MPJLambdaWrapper<SysUser> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.selectAll(SysUser.class);
        // Inner join, so only users with a link row to this tenant are returned.
        queryWrapper.innerJoin(SysUserTenant.class, SysUserTenant::getUserid, SysUser::getId);
        queryWrapper.eq(SysUserTenant::getTenantid, tenantId);
        return sysUserMapper.selectJoinList(SysUser.class, queryWrapper);
    }

    /**
     * 分页查询未关联该租户的用户
     */
    @Override
    public IPage<SysUser> queryPageUsers(String filterParam, String tenantId, int page, int size) {
        // Collects the ids of users already linked to the tenant and passes them to the user
        // service's paged query as its last argument.
        List<String> userIds = this.list(Wrappers.lambdaQuery(SysUserTenant.class).eq(SysUserTenant::getTenantid, tenantId))
                .stream().map(SysUserTenant::getUserid).collect(Collectors.toList());
        return userService.queryPage(filterParam, page, size, null, userIds);
    }

    @Override
    public boolean checkTenantAdmin(String tenantId, String userId) {
        // True only when the user holds an admin link for this exact tenant.
        return this.count(Wrappers.lambdaQuery(SysUserTenant.class).eq(SysUserTenant::getTenantid, tenantId)
                .eq(SysUserTenant::getUserid, userId).eq(SysUserTenant::getIsAdmin, 1)) > 0;
    }
}
