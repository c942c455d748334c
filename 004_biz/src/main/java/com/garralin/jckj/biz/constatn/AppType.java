/*
 * Enum of one user-hosted app type, exposing its stored integer code through getValue.
 */
package com.garralin.jckj.biz.constatn;

/**
 * 用户托管应用的类型（sys_user_application.f_type），与 AppNodeType 同码：2 为应用
 */
public enum AppType {
    application(2);

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
