package com.garralin.jckj.biz.service.uis;

import com.garralin.jckj.biz.dto.uis.SimpleUserDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;

import java.util.List;

/**
 * Lookups of users, organizations and roles. Trees and flat lists come from separate methods, and
 * role users are looked up by role id alone.
 */
public interface IUISService {

    /**
     * 获取用户列表，包含用户空间信息
     *
     * @param userId 用户id，多个以逗号分隔，为空时为token对应的用户
     */
    public List<SimpleUserDTO> getUserInfo(String token,String userId);


    /**
     * 更新用户空间信息
     */
    public void modifyUserInfo(String id,String password);


    /**
     * 获取用户信息
     */
    public List<SimpleUserDTO> getUserList(String filterParam);


    /**
     * 获取组织列表(树结构)
     * @param pid  上级机构id，为空时为全部机构
     */
    public List<SysOrganization> getOrgTree(String pid);


    /**
     * 获取租户组织信息
     */
    public List<SysOrganization> getOrgInfo(String pid);


    /**
     * 获取角色列表(树结构)
     * @param filterParam  过滤条件
     */
    public List<SysRole> queryRoleTree(String filterParam);


    /**
     * 获取角色信息
     * @return {@link SysRole}
     */
    public List<SysRole> queryRoleList(String filterParam);


    /**
     * 获取角色绑定的用户
     */
    public List<SysUser> queryRoleUsers(String roleId);

}
