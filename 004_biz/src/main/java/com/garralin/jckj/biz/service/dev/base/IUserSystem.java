/*
 * Supplies a user-subsystem identifier to implementing services through a default method that
 * returns the JCKJ value unless overridden.
 */
package com.garralin.jckj.biz.service.dev.base;

import com.garralin.jckj.biz.enums.UserSysEnum;

/**
 * 支持用户子系统
 */
public interface IUserSystem {

    /**
     * 获取用户子系统
     *
     * @return
     */
    default String getUserSystem() {
        return UserSysEnum.JCKJ.value;
    }

}
