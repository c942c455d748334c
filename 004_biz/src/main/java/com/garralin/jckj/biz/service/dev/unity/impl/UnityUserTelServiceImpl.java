/*
 * Spring service for user lookups and for encrypt and decrypt calls, each passing its single
 * argument to the IUserTelService from the inherited getService().
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.service.dev.base.IUserTelService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;

import org.springframework.stereotype.Service;

@Service
public class UnityUserTelServiceImpl extends UnityBaseImpl<IUserTelService> implements IUnityUserTelService {


    /**
     * Both encrypt and decrypt return nothing, so the caller sees no result of the delegate's work
     * from here.
     */
    @Override
    public void encrypt(String userTel) {
        getService().encrypt(userTel);
    }

    @Override
    public void decrypt(String userTel) {
         getService().decrypt(userTel);
    }

    @Override
    public SysUser query(String userTel) {
        return  getService().query(userTel);
    }

    /**
     * Looks a user up by openId instead of phone number; the delegate's SysUser is returned as it
     * comes.
     */
    @Override
    public SysUser queryByWx(String openId) {
        return getService().queryByWx(openId);
    }

    @Override
    public SysUser queryById(String id) {
        return getService().queryById(id);
    }
}
