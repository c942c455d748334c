/*
 * User status codes, each with a label. The constructor narrows the int to Short, so OK is 1,
 * DISABLE is 0 and DELETED is 2.
 */
package com.garralin.jckj.biz.enums;

public enum UserStatusEnum {
    OK(1,"正常"),
    DISABLE(0,"停用、待审"),
    DELETED(2,"删除");
    private final Short code;

    private final String info;

    UserStatusEnum(int code, String info) {
        this.code=(short)code;
        this.info=info;
    }

    public Short getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
