/*
 * Service for SysSystemIntenalRole records, which tie roles to a system. It reads the records for
 * a system and a list of role ids, and pages the linked roles as SysRole with filter and sort
 * strings. It saves and deletes links by role id list. It binds or removes these roles for one
 * tenant user, or binds them for a whole tenant, across a list of system ids.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysSystemIntenalRole;

import java.util.List;

public interface SysSystemIntenalRoleService extends IService<SysSystemIntenalRole> {

    List<SysSystemIntenalRole> getSystemIntenalRoles(String systemId, List<String> roleIds);

    IPage<SysRole> queryIntenalRoles(String systemId, String filterParam, String sortParam, Integer pageNum, Integer pageSize);

    void saveIntenalRoles(String systemId, List<String> roleIds);

    void deleteIntenalRoles(String systemId, List<String> roleIds);

    void bindTenantUserIntenalRole(String tenantId, List<String> systemIds, String userId);

    void removeTenantUserIntenalRole(String tenantId, List<String> systemIds, String userId);

    void bindTenantSystemIntenalRole(String tenantId, List<String> systemIds);
}
