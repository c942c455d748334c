/*
 * Lists user states, each with a Short code (1 normal, 0 disabled or pending review, 2 deleted)
 * and a display text.
 */
package com.garralin.jckj.base.enums;

public enum UserStatus {
    OK(1, "正常"), DISABLE(0, "停用、待审"), DELETED(2, "删除");
    private final Short code;
    private final String info;

    UserStatus(int code, String info) {
        this.code = (short) code;
        this.info = info;
    }

    public Short getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

}
