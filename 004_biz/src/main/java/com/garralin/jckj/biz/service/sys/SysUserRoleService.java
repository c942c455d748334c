package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUserRole;

import java.util.List;

/**
 * FileName: SysUserRoleService
 * Description: 用户角色关联
 **/
public interface SysUserRoleService extends IService<SysUserRole> {

   /**
    * 保存用户角色关系
    *
    * @param userId 用户ID
    * @param roleIds 角色ID
    */
   void updateUserRole(String userId, List<String> roleIds);

   /**
    * 保存用户角色关系
    *
    * @param roleId 角色ID
    * @param userIds 用户ID
    */
   void updateRoleUsers(String roleId, List<String> userIds);

   /**
    * 查询角色已分配用户
    * @param roleId
    * @return
    */
   List<String> queryRoleUserIds(String roleId);

   /**
    * 角色分配用户
    * @param roleId
    * @param userIds
    */
   void bindUsers(String roleId, List<String> userIds);

   /**
    * 角色移除用户
    * @param roleId
    * @param userIds
    */
   void removeBindUsers(String roleId, List<String> userIds);
}
