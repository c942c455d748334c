/*
 * Spring service for the links between users and organizations. Each method passes its arguments
 * unchanged to the IUserOrganizationService returned by the inherited getService() and returns
 * that result as it comes. No state is kept here, so ordering, transactions and the handling of
 * empty or null lists all rest with that delegate.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.service.dev.base.IUserOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserOrganizationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 统一用户组织机构关联实现类
 *
 */
@Service
public class UnityUserOrganizationServiceImpl extends UnityBaseImpl<IUserOrganizationService> implements IUnityUserOrganizationService {

    private static final Logger log = LoggerFactory.getLogger(UnityUserOrganizationServiceImpl.class);


    @Override
    public void updateUserOrg(String userId, List<String> orgIds) {
        getService().updateUserOrg(userId,orgIds);
    }

    /**
     * Counterpart of updateUserOrg keyed the other way round: one organization id with the list of
     * user ids to link to it.
     */
    @Override
    public void updateOrgUsers(String orgId, List<String> userIds) {
        getService().updateOrgUsers(orgId,userIds);
    }


    @Override
    public void saveBatch(List<SysUserOrganization> userOrgs) {
        getService().saveBatch(userOrgs);
    }

    @Override
    public void saveOne(SysUserOrganization userOrg) {
        getService().saveOne(userOrg);
    }


    /**
     * Removes a single organization-user pair; removeByOrgUserIds below takes the same
     * organization id with many user ids.
     */
    @Override
    public void removeByOrgUserId(String orgId, String userId) {
        getService().removeByOrgUserId(orgId,userId);
    }

    @Override
    public void removeByOrgUserIds(String orgId, List<String> userIds) {
        getService().removeByOrgUserIds(orgId,userIds);
    }

    @Override
    public List<String> queryOrgUserIds(String orgId) {
        return getService().queryOrgUserIds(orgId);
    }

    @Override
    public List<SysUserOrganization> queryByOrgId(String orgId) {
        return getService().queryByOrgId(orgId);
    }

    /**
     * 按过滤条件查询用户组织机构关联列表
     *
     * @param filterParam 过滤条件
     * @return
     */
    @Override
    public List<SysUserOrganization> queryList(String filterParam) {
        return getService().queryList(filterParam);
    }

    /**
     * Goes from several organization ids to full SysUser records, unlike queryOrgUserIds, which
     * returns only the user id strings of one organization.
     */
    @Override
    public List<SysUser> queryUsersByOrgsIds(List<String> orgIds) {
        return getService().queryUsersByOrgsIds(orgIds);
    }
}
