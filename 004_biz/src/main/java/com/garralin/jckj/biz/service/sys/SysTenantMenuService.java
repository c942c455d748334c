package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysTenantMenu;

import java.util.List;

/**
 * <p>
 * 租户菜单关联表服务类
 * </p>
 *
 */
public interface SysTenantMenuService extends IService<SysTenantMenu> {

   /**
    * 查询已绑定功能菜单
    * @param tenantId
    * @param systemId
    * @return
    */
   List<SysTenantMenu> queryBindMenus(String tenantId, String systemId);

   /**
    * 绑定功能菜单
    * @param tenantId
    * @param systemId
    * @param menus
    */
   void bindMenus(String tenantId, String systemId, List<SysTenantMenu> menus);
}
