/*
 * User source systems, each with a string code and a display name. Both are held in public
 * non-final fields that callers read directly.
 */
package com.garralin.jckj.biz.enums;

/**
 * 用户系统枚举
 */
public enum  UserSysEnum {
    //本地用户
    JCKJ("10000","本地用户"),
    //调查云用户
    GTDJ("10001", "三方用户(调查云)"),
    //部国基平台
    BGJPT("10002","三方用户(部国基平台)");

    public String value;
    public String name;
    UserSysEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }
}
