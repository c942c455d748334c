/*
 * Service for tenant-to-subfunction links within a menu. It reads the bound records and binds
 * subfunctions passed as a single id string.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysTenantSubFunction;

import java.util.List;

public interface SysTenantSubFunctionService extends IService<SysTenantSubFunction> {

    List<SysTenantSubFunction> queryBindSubFunctions(String tenantId, String menuId);

    void bindSubFunctions(String tenantId, String menuId, String subFunctionIds);

}
