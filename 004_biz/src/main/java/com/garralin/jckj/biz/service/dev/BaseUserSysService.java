package com.garralin.jckj.biz.service.dev;

/**
 * 用户服务时同步处理接口
 *
 */
public interface BaseUserSysService {
    /**
     * 返回主体系统编码
     * @return
     */
    String getUserSys();
}
