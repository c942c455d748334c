package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserTenant;

import java.util.List;

/**
 * Links users to a tenant; userIds is passed as a single comma-separated string.
 */
public interface SysUserTenantService extends IService<SysUserTenant> {

    void bindUsers(String userIds, String tenantId, Integer isAdmin);

    void removeBindUsers(String tenantId, String userIds);

    List<SysUser> queryBindUsers(String tenantId);

    /**
     * Paged query of the users not linked to the tenant.
     */
    IPage<SysUser> queryPageUsers(String filterParam, String tenantId, int pageNo, int pageSize);

    boolean checkTenantAdmin(String tenantId, String userId);
}
