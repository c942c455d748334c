/*
 * Base class for services that link users to organizations. The two query methods stay abstract,
 * and each write method defined here throws a RuntimeException unless it is overridden. saveBatch
 * routes every link through saveOne.
 */
package com.garralin.jckj.biz.service.dev.base.impl;

import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.service.dev.base.IUserOrganizationService;

import java.util.List;

/**
 * 系统用户机构关联关系服务类
 */
public abstract class AbstractUserOrganizationServiceImpl implements IUserOrganizationService {

    @Override
    public void updateUserOrg(String userId, List<String> orgIds) {
        //默认不支持
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    @Override
    public void updateOrgUsers(String orgId, List<String> userIds) {
        //默认不支持
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    /**
     * Only as capable as saveOne: overriding saveOne alone enables batch saving. With the default,
     * the first link throws; an empty list does nothing.
     */
    @Override
    public void saveBatch(List<SysUserOrganization> userOrgs) {
        for (SysUserOrganization userOrg : userOrgs) {
            saveOne(userOrg);
        }
    }

    @Override
    public void saveOne(SysUserOrganization userOrg) {
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    @Override
    public void removeByOrgUserId(String orgId, String userId) {
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    @Override
    public abstract List<SysUserOrganization> queryByOrgId(String orgId);

    @Override
    public abstract List<SysUserOrganization> queryList(String orgId);

}
