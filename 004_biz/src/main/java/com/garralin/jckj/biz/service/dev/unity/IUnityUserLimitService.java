package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IUserLimitService;

/**
 * 
 * 用户体系用户权限接口实现
 */
public interface IUnityUserLimitService extends IUserLimitService,IUnity<IUserLimitService> {

}
