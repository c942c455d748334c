/*
 * Read-only base for organization services. Every write operation throws a RuntimeException saying
 * organization editing is not supported. The tree, list, page and single-record lookups are
 * abstract, and some secondary queries return null or zero. Interface methods not declared here,
 * such as queryAllParentOrg, queryOrgUsers, the seven-argument queryAllRelUsers, bindUsersToOrg
 * and constructTree, must come from concrete subclasses.
 */
package com.garralin.jckj.biz.service.dev.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.IOrganizationService;

import java.util.List;

/**
 *
 *
 * 组织结构接口实现
 *
 */
public abstract class AbstractOrganizationServiceImpl implements IOrganizationService {

    @Override
    public void saveOrUp(SysOrganization sysOrganization) throws Exception {
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    /**
     * Hands each organization to saveOrUp, so here it throws on the first element unless a
     * subclass overrides saveOrUp. An empty list does nothing, and a null list throws
     * NullPointerException in the for loop.
     */
    @Override
    public void batchSave(List<SysOrganization> sysOrganizations) throws Exception {
        for (SysOrganization org: sysOrganizations) {
            this.saveOrUp(org);
        }
    }




    /**
     * Subclasses must supply this read side, because the class itself has no data access.
     */
    @Override
    public abstract List<SysOrganization> queryTree(String filterParam, boolean withSticker) throws Exception ;
    @Override
    public abstract List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception;

    @Override
    public abstract List<SysOrganization> queryList(String filterParam) throws Exception;


    @Override
    public abstract List<SysOrganization> queryListById(String id) throws Exception;

    @Override
    public abstract IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception;

    @Override
    public abstract SysOrganization findOneById(String id, String withFiles) throws Exception ;
    @Override
    public abstract SysOrganization findOneByName(String name, String withFiles) throws Exception;

    @Override
    public void batchDelete(String ids) throws Exception{
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    @Override
    public void bindUsers(String id, String ids) {
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    @Override
    public void bindOneUser(String id, String userId) {
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    @Override
    public void removeBindUser(String id, String ids) {
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    /**
     * Returns null, not an empty list, so callers must null-check unless a subclass overrides it.
     */
    @Override
    public List<SysUser> queryRelUsers(String orgId) {
        return null;
    }

    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String filter, String data_sort, int page, int size) throws Exception {
        return null;
    }

    @Override
    public List<SysUser> queryNonOrgUsers(){
        return null;
    }

    /**
     * Reports 0 whatever the filter is, until a subclass overrides it.
     */
    @Override
    public int queryCount(String filterParam) throws Exception {
        return 0;
    }

    @Override
    public List<SysOrganization> queryUserOrgs(String userId) {
        return null;
    }
}
