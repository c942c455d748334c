/*
 * Declares the service for links between roles and business systems, over SysRoleSystem. Links can
 * be saved or removed from the role side or from the system side. It also reads a role's systems,
 * raw or wrapped per tenant, and a system's related roles.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.RoleSystemsDTO;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysRoleSystem;
import com.garralin.jckj.biz.entity.SysSystem;

import java.util.List;

/**
 * FileName: SysRoleSystemService
 * Description: 角色业务关联表
**/
public interface SysRoleSystemService extends IService<SysRoleSystem> {

   /**
    * 保存角色与业务系统关系
    */
   void saveRoleSystems(String roleId, List<String> appIds, boolean remove);

   /**
    * 根据角色获取业务系统，wrapper 为 true 时按当前租户包装
    */
   List<SysSystem> queryRoleSystems(String roleId, boolean wrapper);

   /**
    * 根据当前角色获取业务
    */
   RoleSystemsDTO queryRoleSystemDTOs(String roleId);

   /**
    * 根据角色ID批量删除应用
    */
   void removeRoleSystem(String roleId, List<String> appIds);

   /**
    * 根据应用ID删除角色与应用的关系
    */
   void removeRoleSystem(String roleId, String appId);

   /**
    * Links roles to a system from the system side; roleIds comes as one String, while
    * addSystemRoles and delSystemRoles take a List.
    */
   void saveSystemRoles(String systemId, String roleIds);

   /**
    * 查询跟业务有关系的角色
    */
   List<SysRole> systemRelateRoles(String systemId);

   /**
    * 分配
    */
   void addSystemRoles(String systemId, List<String> roleIds);

   /**
    * 移除
    */
   void delSystemRoles(String systemId, List<String> roleIds);
}
