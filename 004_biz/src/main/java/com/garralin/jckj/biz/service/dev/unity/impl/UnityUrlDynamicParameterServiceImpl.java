/*
 * Runs a URL through every IUrlDynamicParameterService bean in turn, each bean receiving the
 * previous one's output, so all registered substitutions are applied.
 */
package com.garralin.jckj.biz.service.dev.unity.impl;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.service.dev.base.IUrlDynamicParameterService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUrlDynamicParameterService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 提供各接口统一访问方法
 */
@Service
public class UnityUrlDynamicParameterServiceImpl implements IUnityUrlDynamicParameterService {

    @Override
    public String replace(String url) {
        List<IUrlDynamicParameterService> beans = SpringUtils.getBeansOfType(IUrlDynamicParameterService.class);
        // Beans apply in the order SpringUtils lists them. With no beans the URL is returned
        // unchanged.
        for (IUrlDynamicParameterService bean : beans) {
            url = bean.replace(url);
        }
        return url;
    }
}
