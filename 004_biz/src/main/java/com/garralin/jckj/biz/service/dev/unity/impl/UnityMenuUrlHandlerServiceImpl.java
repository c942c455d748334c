/*
 * Passes a menu through each IMenuUrlHandlerService bean in turn, where each handler receives the
 * menu returned by the one before, and returns the last result.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTheme;
import com.garralin.jckj.biz.service.dev.base.IMenuUrlHandlerService;
import com.garralin.jckj.biz.service.dev.unity.IUnityMenuUrlHandlerService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UnityMenuUrlHandlerServiceImpl implements IUnityMenuUrlHandlerService {

    @Override
    public SysMenu handler(SysSystem sysSystem, SysTheme sysTheme, SysMenu sysMenu) {

        // The beans are looked up on every call, so beans registered later join the chain. With no
        // beans, the input menu comes back unchanged.
        List<IMenuUrlHandlerService> beans=SpringUtils.getBeansOfType(IMenuUrlHandlerService.class);

        for(IMenuUrlHandlerService bean:beans){
            sysMenu=bean.handler(sysSystem,sysTheme, sysMenu);
        }
        return sysMenu;
    }
}
