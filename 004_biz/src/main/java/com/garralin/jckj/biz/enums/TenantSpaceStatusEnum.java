/*
 * Tenant space creation states with int codes from getValue: created is 1, notCreated is 0 and
 * None is -1.
 */
package com.garralin.jckj.biz.enums;

/**
 * 租户空间创建状态枚举
 */
public enum TenantSpaceStatusEnum {
    /**
     * 已创建
     */
    created(1),
    /**
     * 未创建
     */
    notCreated(0),
    /**
     * 未开启
     */
    None(-1);



    private final int value;

    TenantSpaceStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
