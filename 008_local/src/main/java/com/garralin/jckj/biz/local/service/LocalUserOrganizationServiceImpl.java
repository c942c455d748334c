/*
 * Maintains the user-to-organization link rows. Links are replaced by delete-then-insert, either
 * for one user, with the delete limited by the caller's role and tenant, or for one organization,
 * unrestricted. Further methods remove links by organization and user, list links or user ids, and
 * join users to their organizations through the user mapper.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MyBatisQueryMapperUtils;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.local.mapper.SysUserOrganizationMapper;
import com.garralin.jckj.biz.service.dev.base.IUserOrganizationService;
import com.garralin.jckj.biz.util.BizManageUtil;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.github.yulichang.toolkit.MPJWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统用户组织关系表 服务实现类
 * </p>
 *
 */
@Service("localUserOrganizationService")
public class LocalUserOrganizationServiceImpl extends ServiceImpl<SysUserOrganizationMapper, SysUserOrganization> implements IUserOrganizationService {

    /**
     * Same mapper type as the service's base mapper; the methods mix both routes.
     */
    @Autowired
    private SysUserOrganizationMapper sysUserOrganizationMapper;

    /**
     * Used only by the user join query at the end.
     */
    @Autowired
    SysUserMapper sysUserMapper;

    /**
     * Only links inside the caller's scope are deleted, so links to other organizations survive
     * and sit beside the newly inserted ones.
     */
    @Override
    @OpLog(name = "修改用户所属组织", opType = OpTypeEnum.update)
    public void updateUserOrg(String userId, List<String> orgIds) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getUserid, userId);

        RoleLevelEnum userLevel = LoginUtil.getUserLevel();
        // Business admins are limited to the organizations they manage; every other level is
        // limited to the tenant's organizations unless the tenant is the super tenant.
        switch (userLevel) {
            case bizAdmin:
                List<String> bizOrgIds = BizManageUtil.getBizManageOrgIds();
                if (bizOrgIds.size() == 0) {
                    // An empty managed list would otherwise leave the user filter alone and wipe
                    // all the user's links; a random UUID matches no organization, so nothing is
                    // deleted.
                    wrapper.eq(SysUserOrganization::getOrgid, UUID.randomUUID().toString());
                } else {
                    wrapper.in(SysUserOrganization::getOrgid, bizOrgIds);
                }
                break;
            default:
                // Super tenant: no organization filter, so every link of the user is deleted.
                if(TenantUtil.isSuperTenant()){
                    break;
                }
                List<String> tenantOrgIds = TenantUtil.getTenantOrgIds();
                if (tenantOrgIds.size() == 0) {
                    // Same guard as above for a tenant with no organizations.
                    wrapper.eq(SysUserOrganization::getOrgid, UUID.randomUUID().toString());
                } else {
                    wrapper.in(SysUserOrganization::getOrgid, tenantOrgIds);
                }
                break;
        }
        sysUserOrganizationMapper.delete(wrapper);
        // Null, like an empty list, leaves the user with no links in scope.
        if (orgIds == null) {
            return;
        }
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        // Each id yields one row, repeats included.
        for (String orgId : orgIds) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        if (userOrgs.size() > 0) {
            for (SysUserOrganization userOrg : userOrgs) {
                sysUserOrganizationMapper.insert(userOrg);
            }
        }
    }


    /**
     * Deletes every link of the organization with no role or tenant check, then inserts one row
     * per user id. userIds must be non-null, since the delete runs before the loop.
     */
    public void updateOrgUsers(String orgId, List<String> userIds) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);
        sysUserOrganizationMapper.delete(wrapper);
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for (String userId : userIds) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        if (userOrgs.size() > 0) {
            for (SysUserOrganization userOrg : userOrgs) {
                sysUserOrganizationMapper.insert(userOrg);
            }
        }
    }

    @Override
    public void saveBatch(List<SysUserOrganization> userOrgs) {
        // Delegates to the MyBatis-Plus batch insert and drops its boolean result.
        super.saveBatch(userOrgs);
    }

    @Override
    public void saveOne(SysUserOrganization userOrg) {
        sysUserOrganizationMapper.insert(userOrg);
    }

    @Override
    public void removeByOrgUserId(String orgId, String userId) {
        // Each id narrows the delete only when non-empty. With both empty, nothing is deleted.
        if (StrUtil.isEmpty(orgId) && StrUtil.isEmpty(userId)) {
            return;
        }
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        if (StrUtil.isNotEmpty(orgId)) {
            wrapper.eq(SysUserOrganization::getOrgid, orgId);
        }
        if (StrUtil.isNotEmpty(userId)) {
            wrapper.eq(SysUserOrganization::getUserid, userId);
        }

        sysUserOrganizationMapper.delete(wrapper);
    }

    @Override
    public void removeByOrgUserIds(String orgId, List<String> userIds) {
        // An empty list ends the call before any delete.
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        // Unlike the single removal, a whitespace-only orgId also counts as absent here.
        if (StrUtil.isBlank(orgId)) {
            return;
        }
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);
        wrapper.in(SysUserOrganization::getUserid, userIds);
        remove(wrapper);
    }

    @Override
    public List<String> queryOrgUserIds(String orgId) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);

        // Gives one user id per link row, in the order returned, so duplicate rows give duplicate
        // ids.
        return list(wrapper).stream().map(i -> i.getUserid()).collect(Collectors.toList());
    }

    @Override
    public List<SysUserOrganization> queryByOrgId(String orgId) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);

        return sysUserOrganizationMapper.selectList(wrapper);
    }

    @Override
    public List<SysUserOrganization> queryList(String filterParam) {
        try {
            //创建查询对象
            MyBatisQueryMapperUtils<SysUserOrganization> qmu = new MyBatisQueryMapperUtils<>();
            //处理查询参数
            QueryWrapper queryWrapper = qmu.queryMapper(filterParam, SysUserOrganization.class);
            return sysUserOrganizationMapper.selectList(queryWrapper);
        } catch (Exception exception) {
            // Parse or query errors are wrapped in a ServiceException.
            throw new ServiceException(exception);
        }
    }

    /**
     * A user linked to several of the listed organizations comes back once per link, since the
     * join is not de-duplicated.
     */
    public List<SysUser> queryUsersByOrgsIds(List<String> orgIds) {
        // Returning early avoids building an IN condition with no values.
        if(orgIds==null || orgIds.size()==0){
            return new ArrayList<>();
        }
        MPJLambdaWrapper<SysUser> queryWrapper = MPJWrappers.lambdaJoin();
        queryWrapper.leftJoin(SysUserOrganization.class, SysUserOrganization::getUserid, SysUser::getId);
        queryWrapper.in(SysUserOrganization::getOrgid, orgIds);
        return sysUserMapper.selectJoinList(SysUser.class, queryWrapper);
    }
}
