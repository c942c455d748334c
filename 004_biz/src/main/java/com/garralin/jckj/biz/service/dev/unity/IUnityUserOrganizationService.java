package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IUserOrganizationService;

/**
 * 统一用户组织机构关联实现类
 *
 */
public interface IUnityUserOrganizationService extends IUserOrganizationService,IUnity<IUserOrganizationService> {

}
