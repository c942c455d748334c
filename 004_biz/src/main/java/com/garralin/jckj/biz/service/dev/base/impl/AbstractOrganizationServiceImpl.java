/*
 * Base class for organization services. The tree, list, page and lookup queries stay abstract, so
 * each subclass must implement them. The edit methods saveOrUp, batchDelete, bindUsers,
 * bindOneUser and removeBindUser each throw a RuntimeException until a subclass overrides them.
 * batchSave routes every element through saveOrUp. Several user-relation and count queries return
 * null or 0 by default.
 */
package com.garralin.jckj.biz.service.dev.base.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.IOrganizationService;

import java.util.List;

/**
 * 系统用户机构服务基础实现
 */
public abstract class AbstractOrganizationServiceImpl implements IOrganizationService {

    @Override
    public abstract List<SysOrganization> queryTree(String filterParam, boolean containUser) throws Exception;

    @Override
    public abstract List<SysOrganization> queryTreeNoUser(String filterParam) throws Exception;

    @Override
    public abstract List<SysOrganization> queryList(String filterParam) throws Exception;

    @Override
    public abstract List<SysOrganization> queryListById(String filterParam) throws Exception;

    @Override
    public abstract IPage<SysOrganization> queryPage(String filterParam, int page, int size) throws Exception;

    @Override
    public abstract SysOrganization findOneById(String id, String parents) throws Exception;

    @Override
    public abstract SysOrganization findOneByName(String regionCode, String name) throws Exception;

    @Override
    public void saveOrUp(SysOrganization org) throws Exception {
        //默认不支持
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    /**
     * Saves one organization at a time through saveOrUp, so a subclass that overrides only
     * saveOrUp also gets batch saving. With the default saveOrUp, the first element throws; an
     * empty list does nothing.
     */
    @Override
    public void batchSave(List<SysOrganization> orgs) throws Exception {
        for (SysOrganization org : orgs) {
            saveOrUp(org);
        }
    }

    @Override
    public void batchDelete(String ids) throws Exception {
        //默认不支持
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    /**
     * Child-organization lookup is unsupported by default and throws for any id.
     */
    @Override
    public List<SysOrganization> queryAllChildOrg(String id){
        throw new RuntimeException("暂未支持");
    }

    @Override
    public void bindUsers(String orgId, String userIds) {
        //默认不支持
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    @Override
    public void bindOneUser(String orgId, String userId) {
        //默认不支持
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    @Override
    public void removeBindUser(String orgId, String userIds) {
        throw new RuntimeException("暂不支持组织机构的编辑");
    }

    /**
     * By default this returns null instead of a list, so callers on a base-only service get no
     * users.
     */
    @Override
    public List<SysUser> queryRelUsers(String orgId) {
        return null;
    }

    /**
     * The default applies only to this five-argument overload; the seven-argument queryAllRelUsers
     * and queryOrgUsers are left to subclasses.
     */
    @Override
    public IPage<SysUser> queryAllRelUsers(String orgId, String filterParam, String sortParam, int page, int size) throws Exception {
        return null;
    }

    @Override
    public List<SysUser> queryNonOrgUsers() {
        return null;
    }

    /**
     * The default count is 0 whatever the filter, so a subclass that does not override this
     * reports no organizations.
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
