/*
 * Redeclares both user-sync interface methods as abstract, so every concrete subclass must
 * implement fetching user info and syncing it itself.
 */
package com.garralin.jckj.biz.service.dev.base.impl;

import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.service.dev.base.IUserSyncService;

/**
 * 用户同步服务抽象类
 */
public abstract class AbstractUserSyncService implements IUserSyncService {

    @Override
    public abstract UserSyncDTO getUserInfo();

    @Override
    public abstract String syncUserInfo(UserSyncDTO userSyncDto);

}
