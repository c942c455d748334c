/*
 * Lists the user statuses, each pairing a numeric code with a display label, both readable through
 * getters.
 */
package com.garralin.jckj.base.enums;

/**
 * @Description : 用户状态
 */
public enum UserStatusEnum {

    OK(1, "正常"),

    DISABLE(0, "停用、待审"),

    DELETED(2, "删除");


    private final Short code;

    private final String info;

    UserStatusEnum(int code, String info) {
        // Narrowed to short; codes 0, 1 and 2 fit unchanged.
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
