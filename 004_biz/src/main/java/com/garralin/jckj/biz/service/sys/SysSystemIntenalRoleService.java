package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysSystemIntenalRole;

import java.util.List;

public interface SysSystemIntenalRoleService extends IService<SysSystemIntenalRole> {

    List<SysSystemIntenalRole> getSystemIntenalRoles(String roleCode, List<String> ids);

    IPage<SysRole> queryIntenalRoles(String systemId, String curTenantId, String key, Integer pageNum, Integer pageSize);

    void saveIntenalRoles(String systemId, List<String> roleIds);

    void deleteIntenalRoles(String systemId, List<String> roleIds);

    void bindTenantUserIntenalRole(String roleId, List<String> tenantIds, String userIds);

    void removeTenantUserIntenalRole(String roleId, List<String> tenantIds, String userIds);

    void bindTenantSystemIntenalRole(String roleId, List<String> tenantIds);
}
