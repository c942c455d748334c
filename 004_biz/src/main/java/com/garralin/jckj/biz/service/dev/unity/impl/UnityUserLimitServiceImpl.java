/*
 * Spring service that answers paged user-permission queries by passing every argument unchanged to
 * the IUserLimitService returned by the inherited getService().
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.garralin.jckj.biz.service.dev.base.IUserLimitService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserLimitService;

import org.springframework.stereotype.Service;

/**
 * 用户体系用户权限实现类
 *
 */
@Service
public class UnityUserLimitServiceImpl extends UnityBaseImpl<IUserLimitService> implements IUnityUserLimitService{


    @Override
    public IPage<SysUserLimit> queryPage(String filterParam, String sortParam, String username, String tel, int page, int size) {

        // Filter and sort strings, username, tel, page and size go through exactly as given; no
        // paging or checking happens in this layer.
        return getService().queryPage(filterParam,sortParam,username,tel,page,size);
    }

}
