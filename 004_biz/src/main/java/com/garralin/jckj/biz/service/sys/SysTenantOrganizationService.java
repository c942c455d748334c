package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenantOrganization;

import java.util.List;

/**
 * <p>
 * 租户部门关联表服务类
 * </p>
 *
 */
public interface SysTenantOrganizationService extends IService<SysTenantOrganization> {

	/**
	 * 查询已绑定的部门
	 * @param tenantId
	 * @return
	 */
	List<SysOrganization> queryBindOrgs(String tenantId);

	/**
	 * 绑定部门
	 * @param tenantId
	 * @param ids
	 */
	void bindOrgs(String tenantId, List<String> ids);

	/**
	 * 绑定部门
	 * @param tenantId
	 * @param ids
	 */
	void bindOrgs(String tenantId, String ids);
}
