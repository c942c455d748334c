/*
 * Configuration holder for one user-system entry; Lombok @Data supplies the accessors.
 */
package com.garralin.jckj.biz.entity;

import lombok.Data;

/**
 * 用户体系配置（sso.userSystem[]）
 */
@Data
public class UserSystem {

    /**
     * 用户体系编码，UserSysEnum 的值
     */
    private String code;

    private String name;

    /**
     * 用户同步配置
     */
    private UserSync sync;
}
