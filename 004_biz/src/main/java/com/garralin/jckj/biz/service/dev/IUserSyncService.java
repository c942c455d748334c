/*
 * Fetches user data as a UserSyncDTO and passes such data to syncUserInfo, which returns a String.
 */
package com.garralin.jckj.biz.service.dev;

import com.garralin.jckj.biz.dto.UserSyncDTO;

public interface IUserSyncService {

    /**
     * 获取用户人员基本信息
     * @return 用户人员列表
     */
    UserSyncDTO getUserInfo();

    /**
     * 根据类型进行相关组织
     * @param usersByType 不同类型用户信息
     */
    String syncUserInfo(UserSyncDTO usersByType);

    /**
     * Implementations that don't override this report type "0".
     */
    default public String getType(){
        return "0";
    }
}
