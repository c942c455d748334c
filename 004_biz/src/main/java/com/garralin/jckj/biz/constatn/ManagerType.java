/*
 * Enum of one management range type, exposing its stored integer code through getValue.
 */
package com.garralin.jckj.biz.constatn;

/**
 * 管理范围类型（sys_user_manage_range.f_manage_type）；getValue 为 5 时是应用
 */
public enum ManagerType {
    appliaction(5);

    private final int value;

    ManagerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
