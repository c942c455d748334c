/*
 * Username-based lockout after repeated failed logins. It can check the lock state, which reports
 * the remaining time as a string, and it can unlock a user explicitly.
 */
package com.garralin.jckj.biz.service.sys;

public interface SysUserLockService {

    /**
     * 通过账号密码锁定用户
     */
    String lockUserIfMultipleError(String username);

    /**
     * 检查用户锁状态
     * @return  返回剩余时间
     */
    String checkUserLocked(String username);

    /**
     * 通过账号解锁用户
     */
    void unLockUser(String username);

}
