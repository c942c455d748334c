package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;

import java.util.List;

/**
 * 系统用户和组织机构关联服务类
 */
public interface IUserOrganizationService extends IUserType {

    /**
     * 根据用户id更新用户和组织机构关联关系
     * @param userId 用户id
     * @param orgIds 组织机构id
     */
    void updateUserOrg(String userId, List<String> orgIds);
    /**
     * 根据组织机构id更新用户和组织机构关联关系
     * @param orgId 组织机构id
     * @param userIds 用户id
     */
    void updateOrgUsers(String orgId, List<String> userIds);

    /**
     * 批量保存用户组织机构关联数据
     * @param userOrgs
     */
    void saveBatch(List<SysUserOrganization> userOrgs);
    /**
     * 保存单条用户组织机构关联数据
     * @param userOrg
     */
    void saveOne(SysUserOrganization userOrg);

    /**
     * 根据组织机构id和用户id删除用户和组织机构关联关系
     * @param orgId
     * @param userId
     */
    void removeByOrgUserId(String orgId, String userId);
    /**
     * Bulk form of removeByOrgUserId: removes the link between one organization and each listed
     * user.
     */
    void removeByOrgUserIds(String orgId, List<String> userIds);
    /**
     * Returns only the bound user ids. queryUsersByOrgsIds returns full user records for several
     * organizations.
     */
    List<String> queryOrgUserIds(String orgId);

    /**
     * 根据组织机构id获取关联关系
     * @param orgId 组织机构id
     * @return
     */
    List<SysUserOrganization> queryByOrgId(String orgId);

    /**
     * 根据条件获取关联关系
     * @param orgId 组织机构id
     * @return
     */
    List<SysUserOrganization> queryList(String orgId);


    /**
     * 根据组织机构id查询组织机构绑定的用户列表，
     * @param orgIds
     * @return
     */
    List<SysUser> queryUsersByOrgsIds(List<String> orgIds);

}
