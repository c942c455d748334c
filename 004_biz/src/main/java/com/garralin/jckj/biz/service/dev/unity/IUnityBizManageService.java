/*
 * Joins the biz-manage operations with the IUnity accessors over their implementations.
 */
package com.garralin.jckj.biz.service.dev.unity;

import com.garralin.jckj.biz.service.dev.base.IBizManageService;

public interface IUnityBizManageService  extends IBizManageService,IUnity<IBizManageService> {
}
