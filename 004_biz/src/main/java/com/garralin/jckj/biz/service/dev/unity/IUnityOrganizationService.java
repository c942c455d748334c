package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IOrganizationService;

/**
 * 用户体系组织机构统一接口
 *
 */
public interface IUnityOrganizationService extends IOrganizationService,IUnity<IOrganizationService> {

}
