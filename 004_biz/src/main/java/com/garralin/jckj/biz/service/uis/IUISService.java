package com.garralin.jckj.biz.service.uis;

import com.garralin.jckj.biz.dto.uis.SimpleUserDTO;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;

import java.util.List;

/**
 * Tenant-scoped lookups of users, organizations and roles. Trees and flat lists come from separate
 * methods, and role users are looked up by role id alone.
 */
public interface IUISService {

    /**
     * 获取用户列表，包含用户空间信息
     *
     * @param type filter：过滤绑定了角色的用户
     */
    public List<SimpleUserDTO> getUserInfo(String tenantId,String type);


    /**
     * 更新用户空间信息
     */
    public void modifyUserInfo(String tenantId,String userid);


    /**
     * 获取用户信息
     */
    public List<SimpleUserDTO> getUserList(String tenant_id);


    /**
     * 获取组织列表(树结构)
     * @param tenant_id  租户id
     */
    public List<SysOrganization> getOrgTree(String tenant_id);


    /**
     * 获取租户组织信息
     */
    public List<SysOrganization> getOrgInfo(String tenant_id);


    /**
     * 获取角色列表(树结构)
     * @param tenant_id  租户id
     */
    public List<SysRole> queryRoleTree(String tenant_id);


    /**
     * 获取角色信息
     * @return {@link SysRole}
     */
    public List<SysRole> queryRoleList(String tenant_id);


    /**
     * 获取角色绑定的用户
     */
    public List<SysUser> queryRoleUsers(String role_id);

}
