package com.garralin.jckj.biz.service.dev;

/**
 * Replaces the dynamic parameters in a URL and returns the resulting address.
 */
public interface IUrlDynamicParameterService
{
    /**
     *  替换url的动态参数
     * @param urlAddr
     * @return
     */
    String replace(String urlAddr);
}
