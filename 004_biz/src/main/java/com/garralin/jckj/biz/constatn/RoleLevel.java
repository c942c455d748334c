/*
 * Binds each role level to a fixed integer read via getValue: superAdmin is 1, bizAdmin 2 and
 * commonUser 3.
 */
package com.garralin.jckj.biz.constatn;

public enum RoleLevel {
    superAdmin(1),
    bizAdmin(2),
    commonUser(3);

    private final int value;
    //定义一个构造函数
    RoleLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
