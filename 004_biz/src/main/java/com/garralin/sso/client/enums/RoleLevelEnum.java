/*
 * Maps stored user-type values to comparable privilege levels. getEnumByValue performs the lookup
 * from a stored value.
 */
package com.garralin.sso.client.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户级别。value 为用户类型(userCatalog)的值；level 越大权限越小
 */
@Getter
@AllArgsConstructor
public enum RoleLevelEnum {
    /**
     * 不校验
     */
    None(null, 0),
    /**
     * 系统管理员
     */
    superAdmin(1, 1),
    /**
     * 租户管理员
     */
    tenantAdmin(4, 2),
    /**
     * 二级管理员
     */
    bizAdmin(2, 3),
    /**
     * 普通用户
     */
    commonUser(3, 4),
    /**
     * 游客
     */
    guest(5, 5);

    private final Integer value;

    private final int level;

    /**
     * 按用户类型取级别，未知的类型按游客处理
     */
    public static RoleLevelEnum getEnumByValue(Integer value) {
        // None has a null value and never matches, because a null argument is skipped; null and
        // unknown values such as 9 fall through to guest.
        for (RoleLevelEnum roleLevel : values()) {
            if (value != null && value.equals(roleLevel.value)) {
                return roleLevel;
            }
        }
        return guest;
    }
}
