/*
 * Base for user-organization link services with editing disabled. The update, saveOne and
 * removeByOrgUserId methods throw a RuntimeException. Subclasses provide queryByOrgId and
 * queryList, plus removeByOrgUserIds, queryOrgUserIds and queryUsersByOrgsIds, which are not
 * declared here.
 */
package com.garralin.jckj.biz.service.dev.impl;

import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.service.dev.IUserOrganizationService;

import java.util.List;

/**
 *
 * 用户组织机构服务接口实现
 *
 */
public abstract class AbstractUserOrganizationServiceImpl implements IUserOrganizationService {


    /**
     * AbstractUserServiceImpl.saveUserRelInfo calls this. If the injected service inherits this
     * version, that call ends in a ServiceException.
     */
    @Override
    public void updateUserOrg(String userId, List<String> orgIds) {
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    @Override
    public void updateOrgUsers(String orgId, List<String> userIds) {
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    /**
     * Loops over saveOne, so it throws on the first link unless saveOne is overridden. An empty
     * list is a no-op.
     */
    @Override
    public void saveBatch(List<SysUserOrganization> userOrgList) {
        for(SysUserOrganization userOrg : userOrgList) {
            this.saveOne(userOrg);
        }
    }
    /**
     * 添加用户和部门关联
     */
    @Override
    public void saveOne(SysUserOrganization userOrg) {
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }
    /**
     * 根据ID移除用户和部门关联
     * @param orgId
     * @param userId
     */
    @Override
    public void removeByOrgUserId(String orgId, String userId){
        throw new RuntimeException("暂不支持用户组织机构的编辑");
    }

    /**
     * 根据部门ids查询用户和部门的关联信息
     * @param orgId
     * @return
     */
    @Override
    public abstract List<SysUserOrganization> queryByOrgId(String orgId);

    @Override
    public abstract List<SysUserOrganization> queryList(String orgid);
}
