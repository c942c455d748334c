/*
 * Forwards each IBizManageService call to whatever getService, inherited from UnityBaseImpl,
 * returns at call time.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.service.dev.base.IBizManageService;
import com.garralin.jckj.biz.service.dev.unity.IUnityBizManageService;

import org.springframework.stereotype.Service;

/**
* 统一的服务实现
*/
@Service
public class UnityBizManageServiceImpl extends UnityBaseImpl<IBizManageService> implements IUnityBizManageService {
    public UnityBizManageServiceImpl(){

    }

    @Override
    public IPage<SysBizManage> queryPage(String filterParam, Integer page, Integer size) {

        // Nothing is checked here; page and size pass through as given.
        return getService().queryPage(filterParam,page,size);
    }
}
