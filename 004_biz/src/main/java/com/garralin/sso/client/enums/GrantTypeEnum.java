/*
 * Names the OAuth2 grant types, each carrying the string sent as the grant-type value.
 */
package com.garralin.sso.client.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 授权方式
 */
@Getter
@AllArgsConstructor
public enum GrantTypeEnum {
    /**
     * 授权码
     */
    AUTHORIZATION_CODE("authorization_code"),
    /**
     * 用户名密码
     */
    PASSWORD("password"),
    /**
     * 用户名密码加验证码
     */
    PASSWORD_CAPTCHA("password_captcha");

    /**
     * SsoClient passes this string, such as "password", to the OAuth2 service.
     */
    private final String value;
}
