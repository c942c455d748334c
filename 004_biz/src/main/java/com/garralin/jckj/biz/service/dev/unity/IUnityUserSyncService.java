package com.garralin.jckj.biz.service.dev.unity;

/**
 * 统一用户同步接口
 *
 */
public interface IUnityUserSyncService {

    /**
     * 同步用户信息
     */
    void syncUserInfo();
}
