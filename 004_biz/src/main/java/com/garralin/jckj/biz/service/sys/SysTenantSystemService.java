package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenantSystem;

import java.util.List;

/**
 * <p>
 * 租户系统关联表服务类
 * </p>
 *
 */
public interface SysTenantSystemService extends IService<SysTenantSystem> {

   /**
    * 绑定已有业务系统
    * @param tenantId
    * @param systemIds
    */
   void bindSystems(String tenantId, String systemIds);

   /**
    * 删除已绑定的业务系统
    * @param tenantId
    * @param systemIds
    */
   void removeBindSystems(String tenantId, String systemIds);

   /**
    * 查询已绑定业务系统
    * @param tenantId
    * @return
    */
   List<SysSystem> queryBindSystems(String tenantId);

   /**
    * 创建业务系统
    * @param tenantId
    * @param system
    */
   void saveSystem(String tenantId, SysSystem system);
}
