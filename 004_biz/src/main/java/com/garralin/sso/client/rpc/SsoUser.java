/*
 * Serializable login user. SysUserUtil.convertToSsoUser fills in the identity, region and
 * user-type fields; token, source, passwordPolicy, ip and loginTime are not set there.
 */
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class SsoUser implements Serializable {
    private String id;
    private String userid;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 登录名
     */
    private String loginName;
    /**
     * Comma-separated when the user has several regions, in the same order as regionName.
     */
    private String regionCode;
    private String regionName;
    /**
     * 用户的accessToken
     */
    private String token;
    /**
     * 用户来源系统
     */
    private String source;
    /**
     * 用户类型，见 RoleLevelEnum.value
     */
    private Integer userCatalog;
    private String passwordPolicy;
    private String ip;
    private String loginTime;
}
