package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.dto.UserOnlineStatDTO;

/**
 * Online status service, keyed by service key and user ID.
 */
public interface SysUserOnlineService {

    /**
     * 获取用户在线统计数据
     * @return 返回结果
     */
    UserOnlineStatDTO getStatInfo();

    /**
     * 判断用户是否在线
     * @param serviceKey 系统类型
     * @param userId 用户id
     * @return 返回结果
     */
    boolean isOnline(String serviceKey, String userId);
}
