/*
 * Holds single sign-on settings read from sso.* properties, each with a default used when its
 * property is absent, and exposes them through plain getters and setters. A setter changes only
 * the value held by this bean and does not touch the property sources it was injected from.
 */
package com.garralin.jckj.biz.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 单点登录配置选项
 *
 */
@Component
public class SsoConfig {

    /**
     * Stays off unless sso.enable is set to true.
     */
    @Value("${sso.enable:false}")
    private boolean enable;


    /**
     * Defaults to redis when sso.session.manager is absent.
     */
    @Value("${sso.session.manager:redis}")
    private String sessionManager;



    /**
     * Defaults to 7200 when sso.timeout is absent.
     */
    @Value("${sso.timeout:7200}")
    private int timeout;


    /**
     * sso的服务地址
     */
    @Value("${sso.server.url:}")
    private String serverUrl;

    /**
     * 登录路径
     */
    @Value("${sso.setting.login-path:null}")
    private String loginPath;


    /**
     * 登录页面
     */
    @Value("${sso.setting.login-page:custom}")
    private String loginPage;


    /**
     * 扫码登录有效期
     */
    @Value("${sso.setting.qr-timeout:300}")
    private int qrTimeout;


    /**
     * 是否单点登录
     */
    @Value("${sso.setting.singeUser:false}")
    private Boolean singeUser;

    /**
     * 对接用的app-登录方式接口
     */
    @Value("${sso.app.loginApi:}")
    private String appLoginApi;
    /**
     * 对接用的app-id
     */
    @Value("${sso.app.id:}")
    private String appId;
    /**
     * 对接用的app-secret
     */
    @Value("${sso.app.secret:}")
    private String appSecret;



    /**
     * 租户管理员可管理的用户级别范围
     */
    @Value("${sso.tenant.user-range:3}")
    private Integer tenantUserRange;

    public boolean isEnable() {
        return enable;
    }

    public String getSessionManager() {
        return sessionManager;
    }


    public int getTimeout() {
        return timeout;
    }

    public String getServerUrl() {
        return serverUrl;
    }


    public String getLoginPath() {
        return loginPath;
    }

    /**
     * Defaults to custom when sso.setting.login-page is absent.
     */
    public String getLoginPage() {
        return loginPage;
    }

    /**
     * Defaults to 300 when sso.setting.qr-timeout is absent.
     */
    public int getQrTimeout() {
        return qrTimeout;
    }

    /**
     * This is a boxed Boolean that defaults to false, so it is non-null unless setSingeUser is
     * passed null, and unboxing after that throws NullPointerException.
     */
    public Boolean getSingeUser() {
        return singeUser;
    }

    public String getAppLoginApi() {
        return appLoginApi;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Defaults to 3 when sso.tenant.user-range is absent, and because it is boxed, a null passed
     * to setTenantUserRange is kept as is.
     */
    public Integer getTenantUserRange() {
        return tenantUserRange;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSessionManager(String sessionManager) {
        this.sessionManager = sessionManager;
    }


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public void setQrTimeout(int qrTimeout) {
        this.qrTimeout = qrTimeout;
    }

    public void setSingeUser(Boolean singeUser) {
        this.singeUser = singeUser;
    }

    public void setAppLoginApi(String appLoginApi) {
        this.appLoginApi = appLoginApi;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setTenantUserRange(Integer tenantUserRange) {
        this.tenantUserRange = tenantUserRange;
    }

    /**
     * Lists every field through its getter, in declaration order.
     */
    @Override
    public String toString() {
        return "SsoConfig(" +
                "enable=" + isEnable() +
                ", sessionManager=" + getSessionManager() +
                ", timeout=" + getTimeout() +
                ", serverUrl=" + getServerUrl() +
                ", loginPath=" + getLoginPath() +
                ", loginPage=" + getLoginPage() +
                ", qrTimeout=" + getQrTimeout() +
                ", singeUser=" + getSingeUser() +
                ", appLoginApi=" + getAppLoginApi() +
                ", appId=" + getAppId() +
                ", appSecret=" + getAppSecret() +
                ", tenantUserRange=" + getTenantUserRange() +
                ")";
    }
}
