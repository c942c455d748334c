/*
 * Organization operations are all single-line delegations to the IOrganizationService returned by
 * the inherited getService(), which is called anew in every method. The class keeps no fields and
 * adds no checks, so arguments, results and exceptions pass through as the delegate produces them.
 * Changing an IOrganizationService signature therefore means changing the matching method here,
 * and behaviour such as tree building, user binding or paging lives wholly in the delegate.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.IOrganizationService;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户体系组织机构统一实现，每次调用转发给当前用户体系的实现
 */
@Service
public class UnityOrganizationServiceImpl extends UnityBaseImpl<IOrganizationService> implements IUnityOrganizationService {

    /**
     * Checked exceptions declared by the delegate rise unchanged through every method here that
     * declares throws Exception.
     */
    @Override
    public void saveOrUp(SysOrganization org) throws Exception {
        getService().saveOrUp(org);
    }

    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception {
        getService().batchSave(orgs);
    }

    /**
     * containUser is forwarded as given; queryTreeNoUser below is a separate delegate method, not
     * this one called with false.
     */
    @Override
    public List<SysOrganization> queryTree(String filterParam, boolean containUser) throws Exception {
        return getService().queryTree(filterParam, containUser);
    }

    @Override
    public List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception {
        return getService().queryTreeNoUser(filterParam);
    }

    @Override
    public List<SysOrganization> queryList(String filterParam) throws Exception {
        return getService().queryList(filterParam);
    }

    @Override
    public List<SysOrganization> queryListById(String filterParam) throws Exception {
        return getService().queryListById(filterParam);
    }

    @Override
    public List<SysOrganization> queryAllParentOrg(String orgId) {
        return getService().queryAllParentOrg(orgId);
    }

    @Override
    public List<SysOrganization> queryAllChildOrg(String orgId) {
        return getService().queryAllChildOrg(orgId);
    }

    /**
     * page and size are passed as plain ints, with no range check here.
     */
    @Override
    public IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception {
        return getService().queryPage(filterParam, page, size);
    }

    @Override
    public SysOrganization findOneById(String id, String parents) throws Exception {
        return getService().findOneById(id, parents);
    }

    @Override
    public SysOrganization findOneByName(String regionCode, String name) throws Exception {
        return getService().findOneByName(regionCode, name);
    }

    @Override
    public void batchDelete(String ids) throws Exception {
        getService().batchDelete(ids);
    }

    /**
     * userIds and the other id strings are handed over unparsed; their format is whatever the
     * delegate accepts.
     */
    @Override
    public void bindUsers(String orgId, String userIds) {
        getService().bindUsers(orgId, userIds);
    }

    @Override
    public void bindOneUser(String orgId, String userId) {
        getService().bindOneUser(orgId, userId);
    }

    @Override
    public void removeBindUser(String orgId, String userIds) {
        getService().removeBindUser(orgId, userIds);
    }

    @Override
    public List<SysUser> queryRelUsers(String orgId) {
        return getService().queryRelUsers(orgId);
    }

    /**
     * Two queryAllRelUsers overloads exist; this one omits regionCode and roleId and reaches the
     * delegate's five-argument form, not the seven-argument one filled with nulls.
     */
    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String userFilter, String orgFilter, int page, int size) throws Exception {
        return getService().queryAllRelUsers(orgId, userFilter, orgFilter, page, size);
    }

    @Override
    public IPage<SysUser> queryOrgUsers(String orgId, String userFilter, String orgFilter, String regionCode, String roleId, int page, int size) throws Exception {
        return getService().queryOrgUsers(orgId, userFilter, orgFilter, regionCode, roleId, page, size);
    }

    /**
     * This takes the same parameters as queryOrgUsers but is routed to the delegate's
     * queryAllRelUsers, a different delegate method.
     */
    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String userFilter, String orgFilter, String regionCode, String roleId, int page, int size) throws Exception {
        return getService().queryAllRelUsers(orgId, userFilter, orgFilter, regionCode, roleId, page, size);
    }

    @Override
    public List<SysUser> queryNonOrgUsers() {
        return getService().queryNonOrgUsers();
    }

    @Override
    public int queryCount(String filterParam) throws Exception {
        return getService().queryCount(filterParam);
    }

    @Override
    public List<SysOrganization> queryUserOrgs(String userId) {
        return getService().queryUserOrgs(userId);
    }

    @Override
    public void bindUsersToOrg(List<SysOrganization> orgs) {
        getService().bindUsersToOrg(orgs);
    }

    /**
     * Even list operations such as constructTree and bindUsersToOrg go through getService() rather
     * than working on the list here.
     */
    @Override
    public List<SysOrganization> constructTree(List<SysOrganization> orgs) {
        return getService().constructTree(orgs);
    }

    /**
     * No arguments and no result: any effect is inside the delegate's data.
     */
    @Override
    public void resetIdPathFieldValue() {
        getService().resetIdPathFieldValue();
    }
}
