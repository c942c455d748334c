/*
 * Holds the sso.* settings as a Spring bean, each field filled by @Value from configuration with
 * the default given after the colon, and exposed through Lombok getters and setters so other beans
 * can read or override them.
 */
package com.garralin.jckj.base.config;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@ToString
public class SsoConfigProp {

  @Value("${sso.enable:false}")
  @Getter
  @Setter
  private boolean enable;

  @Value("${sso.session.manager:redis}")
  @Getter
  @Setter
  private String sessionManager;

  @Value("${sso.timeout:7200}")
  @Getter
  @Setter
  private int timeout;

  /**
   * The default after the colon is literal text, so an unset sso.server.url gives the string null,
   * not a Java null.
   */
  @Value("${sso.server.url:null}")
  @Getter
  @Setter
  private String serverUrl;

  @Value("${sso.setting.login-type:}")
  @Getter
  @Setter
  private String loginType;

  @Value("${sso.setting.login-path:null}")
  @Getter
  @Setter
  private String loginPath;

  @Value("${sso.setting.login-page:custom}")
  @Getter
  @Setter
  private String loginPage;

  @Value("${sso.setting.qr-timeout:300}")
  @Getter
  @Setter
  private int qrTimeout;

  @Value("${sso.app.loginApi:}")
  @Getter
  @Setter
  private String appLoginApi;

  @Value("${sso.app.id:}")
  @Getter
  @Setter
  private String appId;

  @Value("${sso.app.secret:}")
  @Getter
  @Setter
  private String appSecret;

  @Value("${sso.setting.sync-type:}")
  @Getter
  @Setter
  private String  syncType;
}
