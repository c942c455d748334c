package com.garralin.jckj.biz.service.dev;

import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;

import java.util.List;

/**
 * In the abstract base, edits throw and saveBatch calls saveOne for each item. Overriding saveOne
 * is therefore enough to make batch save work.
 */
public interface IUserOrganizationService {
    /**
     * 修改用户绑定的组织机构
     * @param userId
     * @param orgIds
     */
    void updateUserOrg(String userId, List<String> orgIds);

    /**
     * 修改组织机构绑定的用户
     * @param orgId
     * @param userIds
     */
    void updateOrgUsers(String orgId, List<String> userIds);

    /**
     * 批量添加用户和部门关联
     */
    public void saveBatch(List<SysUserOrganization> userOrgList);

    /**
     * 添加用户和部门关联
     */
    public void saveOne(SysUserOrganization userOrg);

    /**
     * 根据ID移除用户和部门关联
     * @param orgId
     * @param userId
     */
    public void removeByOrgUserId(String orgId, String userId);

    /**
     * 根据ID移除用户和部门关联
     * @param orgId
     * @param userId
     */
    public void removeByOrgUserIds(String orgId, List<String> userId);

    /**
     * 根据部门ids查询用户ids
     * @param orgId
     * @return
     */
    public List<String> queryOrgUserIds(String orgId);

    /**
     * 根据部门ids查询用户和部门的关联信息
     * @param orgId
     * @return
     */
    public List<SysUserOrganization> queryByOrgId(String orgId);

    /**
     * 查询组织机构用户列表
     * @param orgid
     * @return
     */
    List<SysUserOrganization> queryList(String orgid);

    /**
     * 根据部门获取用户
     * @param orgIds
     * @return
     */
    List<SysUser> queryUsersByOrgsIds(List<String> orgIds);
}
