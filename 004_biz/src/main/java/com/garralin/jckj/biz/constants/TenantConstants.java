/*
 * Groups the super administrator's tenant id and tenant key, which share one string value.
 */
package com.garralin.jckj.biz.constants;

public class TenantConstants {
	
	// 超级管理员账号租户id 0
	public static final String AdminTenantId = "0";

	// 超级管理员账号租户key 0
	public static final String AdminTenantKey = "0";

}
