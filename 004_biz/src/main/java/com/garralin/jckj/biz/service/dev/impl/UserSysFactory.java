/*
 * Spring component that hands out the IUserService of a user system through UnityUtil.
 */
package com.garralin.jckj.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;

import org.springframework.stereotype.Component;

/**
 * 按用户体系获取用户服务
 */
@Component
public class UserSysFactory {

    /**
     * 指定用户体系的用户服务，为空时取当前用户体系
     */
    public IUserService getService(String userSys) {
        // A non-blank code without a matching implementation yields null here, since only the
        // no-argument form falls back to the local service.
        return StrUtil.isBlank(userSys) ? getService() : UnityUtil.getService(IUserService.class, userSys);
    }

    /**
     * 当前用户体系的用户服务
     */
    public IUserService getService() {
        return UnityUtil.getService(IUserService.class);
    }
}
