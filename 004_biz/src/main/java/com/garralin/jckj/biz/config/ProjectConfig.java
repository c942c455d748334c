/*
 * Spring component that binds image storage paths, single sign-on settings and the login page type
 * from configuration properties into String fields, with Lombok generating the accessors. Because
 * every value stays a String, including sso.enable and sso.timeout, callers have to parse them
 * themselves. The nested static DigitalGD class is registered as its own bean under the name
 * DigitalGDConfig and binds a separate property group, where each key carries an inline default.
 */
package com.garralin.jckj.biz.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 本地配置
 */
@Component
@Data
public class ProjectConfig {

    /**
     * 图片存储路径
     */
    @Value("${ImgConfig.saveDir}")
    private String imgSaveDir;

    /**
     * 图片存储路径URL
     */
    @Value("${ImgConfig.saveUrl}")
    private String imgSaveUrl;

    /**
     * 图片访问路径
     */
    @Value("${ImgConfig.accessUrl}")
    private String imgAccessUrl;

    /**
     * 单点登录
     */
    @Value("${sso.enable}")
    private String ssoEnable;

    /**
     * session管理器
     */
    @Value("${sso.session.manager}")
    private String ssoSessionManager;

    /**
     * session超时
     */
    @Value("${sso.timeout}")
    private String ssoTimeout;

    /**
     * sso地址
     */
    @Value("${sso.server.url:}")
    private String ssoServerUrl;

    /**
     * sso登录api
     */
    @Value("${sso.app.loginApi}")
    private String ssoAppLoginApi;

    /**
     * sso认证id
     */
    @Value("${sso.app.id}")
    private String ssoAppId;

    /**
     * sso认证secret
     */
    @Value("${sso.app.secret}")
    private String ssoAppSecret;

    /**
     * 登录页面的类型
     */
    @Value("${sso.setting.login-page}")
    private String loginPageType;

    /**
     * 数字广东内外网的配置种类
     */
    @Component("DigitalGDConfig")
    @Data
    public static class DigitalGD{

        /**
         * The text after the colon applies only when DigitalGD.uaa is unset. The uaa and usrc
         * defaults share one host and port and differ only in the service path.
         */
        @Value("${DigitalGD.uaa:http://digital-gateway.example:33494/services/am-uaa/}")
        private String DigitalUaa;  //数字广东uaa地址

        @Value("${DigitalGD.usrc:http://digital-gateway.example:33494/services/am-usrc/}")
        private String DigitalUsrc;  //数字广东usrc地址

        @Value("${DigitalGD.passId:YOUR_PASS_ID}")
        private String DigitalPassId;  //数字广东passId

        @Value("${DigitalGD.token:YOUR_TOKEN}")
        private String DigitalToken;  //数字广东token

        /**
         * The default is kept as plain Base64 text and is not decoded here.
         */
        @Value("${DigitalGD.Rsa:MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANL378k3RiZHWx5AfJqdH9xRNBmD9wGD2iRe41HdTNF8RUhNnHit5NpMNtGL0NPTSSpPjjI1kJfVorRvaQerUgkCAwEAAQ==}")
        private String DigitalToRsa;  //数字广东Rsa

        /**
         * Unlike Rsa above, this key defaults to an empty value when unset.
         */
        @Value("${DigitalGD.RsaSecret:}")
        private String DigitalToRsaSecret;  //数字广东RsaSecret

        /**
         * The Tif passId and token form a second pair that is bound independently of the pair
         * above.
         */
        @Value("${DigitalGD.passIdTif:YOUR_PASS_ID_TIF}")
        private String DigitalPassIdTif;  //数字广东passIdTif

        @Value("${DigitalGD.tokenTif:YOUR_TOKEN_TIF}")
        private String DigitalTokenTif;  //数字广东tokenTif

    }

}
