/*
 * Supplies one user at a time to sync, then syncs a given user's DTO, returning a string.
 */
package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.biz.dto.UserSyncDTO;

/**
 * 用户信息同步
 */
public interface IUserSyncService extends IUserType {
    /**
     * 获取需要同步的人员信息（一次只同步一个人信息）
     * @return
     */
    UserSyncDTO getUserInfo();
    String syncUserInfo(UserSyncDTO userSyncDTO);
}
