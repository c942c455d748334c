package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.enums.TenantSpaceStatusEnum;

/**
 * 租户空间相关服务定义
 */
public interface SysTenantSpaceService {

    /**
     * 判断指定租户的空间状态
     *
     * @param tenantId  租户ID
     * @return 空间状态
     */
    TenantSpaceStatusEnum checkSpaceStatus(String tenantId, String systemId);

    /**
     * 为指定租户创建默认空间
     *
     * @param tenantId  租户ID
     * @param systemId  系统ID，多个以逗号分隔，为空时为租户绑定的全部系统
     */
    boolean createTenantSpace(String tenantId, String systemId);

    boolean removeTenantSpace(String tenantId, String systemId);
}
