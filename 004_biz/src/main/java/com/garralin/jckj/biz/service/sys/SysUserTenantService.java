package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserTenant;

import java.util.List;

/**
 * Links users by systemId; userIds is passed as a single string.
 */
public interface SysUserTenantService extends IService<SysUserTenant> {

    void bindUsers(String systemId, String userIds, Integer type);

    void removeBindUsers(String systemId, String userIds);

    List<SysUser> queryBindUsers(String systemId);

    /**
     * Paged query keyed by systemKey rather than systemId.
     */
    IPage<SysUser> queryPageUsers(String systemKey, String filterParam, int pageNo, int pageSize);
}
