package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IUserTelService;

/**
 * 用户体系电话接口
 *
 */
public interface IUnityUserTelService extends IUserTelService,IUnity<IUserTelService> {

}
