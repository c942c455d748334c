/*
 * Contract for rewriting placeholders inside a URL string.
 */
package com.garralin.jckj.biz.service.dev.base;

public interface IUrlDynamicParameterService {
    /**
     * 替换URL中的参数值
     * 参数获取依靠当前登录用户所选择的区划
     */
    String replace(String url);
}
