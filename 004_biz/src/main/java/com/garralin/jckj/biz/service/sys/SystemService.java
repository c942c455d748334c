/*
 * Declares the application and business-system service over SysSystem, extending MPJDeepService.
 * It saves systems with icon and image uploads, deletes one or many, and changes state. Systems
 * are listed per tenant, per user, per role or in full, and full info is looked up by key. It also
 * manages groups and their role links, takes and exports 3D resource requests, and lists user
 * systems.
 */
package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.dto.AppMenuDTO;
import com.garralin.jckj.biz.dto.SystemInfoDTO;
import com.garralin.jckj.biz.entity.SysGroup;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysSystemConsult;
import com.garralin.jckj.biz.entity.UserSystem;
import com.github.yulichang.extension.mapping.base.MPJDeepService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * FileName: SystemService
 * Description: 应用业务
**/
public interface SystemService extends MPJDeepService<SysSystem> {

   /**
    * 新增或修改
    */
   void saveOrUp(SysSystem system, MultipartFile icon, MultipartFile image) throws Exception;

   /**
    * 删除
    */
   void deleteSystem(String id) throws Exception;

   /**
    * 批量删除
    */
   void deleteSystems(String ids) throws Exception;

   /**
    * 查询系统信息
    */
   SystemInfoDTO queryInfo(String key);

   /**
    * 返回所有应用列表(按当前租户包装)
    */
   List<SysSystem> queryList() throws Exception;

   /**
    * 根据角色id 返回系统应用列表
    */
   List<SysSystem> queryListNotInRole(String roleId) throws Exception;

   /**
    * 返回所有应用列表
    */
   List<SysSystem> queryAll();

   /**
    * 状态更新
    */
   void stateUp(String id, Integer state);

   /**
    * Returns SysGroup entries, the same type that saveGroup stores and deleteGroup removes.
    */
   List<SysGroup> queryGroupSystems() throws Exception;

   /**
    * 根据用户获取系统相关信息
    */
   SystemInfoDTO querySystemInfoByUser(String key);

   /**
    * 获取当前用户所对应的系统信息
    */
   List<SysSystem> querySystemListByUser();

   /**
    * 保存分组
    */
   void saveGroup(SysGroup fileGroup) throws Exception;

   /**
    * 保存分组应用
    * @param id
    * @param roleIds
    * @param menuIds
    */
   void saveRoleSystem(String id, List<String> roleIds, List<String> menuIds);

   /**
    * 删除分组
    */
   void deleteGroup(String id) throws Exception;

   /**
    * Returns the menus of the app with the given key as AppMenuDTO objects.
    */
   List<AppMenuDTO> queryAppMenus(String key) throws Exception;

   /**
    * Looks up one system by key, the same kind of key that queryInfo and querySystemInfoByUser
    * take.
    */
   SysSystem querySystemByKey(String key);

   /**
    * 3d应用资源申请
    */
   boolean saveSystemConsult(SysSystemConsult sysSystemConsult);

   /**
    * 导出应用资源申请
    */
   void exportSystemConsult(Map<String, Object> resultMap, HttpServletResponse httpServletResponse);

   /**
    * 更新角色与应用关系表
    */
   void saveSystemRoles(String id, List<String> roleIds, List<String> saveFlag);

   /**
    * Returns a count chosen by the type string.
    */
   int queryCount(String type);

   /**
    * 用户体系列表(sso.userSystem)
    */
   List<UserSystem> getUserSys();
}
