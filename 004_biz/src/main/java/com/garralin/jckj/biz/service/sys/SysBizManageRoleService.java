/*
 * Service for manager-to-role link records. It lists the roles bound to a manager and maps link
 * records by string key for a list of business ids. It binds roles given as one id string, with a
 * map of ManagerAuthDTO settings.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.dto.ManagerAuthDTO;
import com.garralin.jckj.biz.entity.SysBizManageRole;
import com.garralin.jckj.biz.entity.SysRole;

import java.util.List;
import java.util.Map;

public interface SysBizManageRoleService extends IService<SysBizManageRole> {

    List<SysRole> queryBindRoles(String managerId);

    Map<String, SysBizManageRole> queryBindRolesAuth(List<String> bizIds);

    void bindRoles(String managerId, String roleIds, Map<String, ManagerAuthDTO> dtoMap);
}
