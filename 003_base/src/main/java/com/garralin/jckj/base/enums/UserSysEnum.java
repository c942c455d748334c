package com.garralin.jckj.base.enums;

/**
 * 用户系统枚举
 */
public enum UserSysEnum {
    // jckj 集成框架用户系统
    JCKJ("10000", "jckj", "集成框架用户"),
    // gtdc 国土调查云用户系统
    GTDJ("10001", "gtdc", "国土调查云用户"),
    // uis 系统用户
    UIS("10002", "uis", "uis用户");

    /**
     * The fields are public and not final; value is a numeric code held as a string, the same
     * codes as biz.enums.UserSysEnum.
     */
    public String value;

    public String type;

    public String name;

    UserSysEnum(String value, String type, String name) {
        this.value = value;
        this.type = type;
        this.name = name;
    }
}
