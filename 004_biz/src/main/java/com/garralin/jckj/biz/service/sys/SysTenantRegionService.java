package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysTenantRegion;

import java.util.List;

/**
 * <p>
 * 租户行政区关联表服务类
 * </p>
 *
 */
public interface SysTenantRegionService extends IService<SysTenantRegion> {

	/**
	 * 查询已绑定行政区
	 * @param tenantId
	 * @return
	 */
	List<SysRegion> queryBindRegions(String tenantId);

	/**
	 * 绑定行政区
	 * @param tenantId
	 * @param ids
	 */
	void bindRegions(String tenantId, List<String> ids);

	/**
	 * 绑定行政区
	 * @param tenantId
	 * @param ids
	 */
	void bindRegions(String tenantId, String ids);
}
