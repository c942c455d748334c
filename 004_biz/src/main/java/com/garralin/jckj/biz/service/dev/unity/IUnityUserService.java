package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IUserService;

/**
 * 用户管理相关服务
 *
 */
public interface IUnityUserService extends IUserService,IUnity<IUserService> {
}
