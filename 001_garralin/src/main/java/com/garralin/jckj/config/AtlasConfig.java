/*
 * Binds properties under the atlas prefix: the default theme name, the OAuth2 login address and
 * whether OAuth2 mixed login is on, each with a default used when the property is absent.
 */
package com.garralin.jckj.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "atlas")
@Data
public class AtlasConfig {
    /**
     * 默认主题
     */
    private String defaultTheme = "default";
    /**
     * oauth2登录地址
     */
    private String oauth2LoginUrl = "https://www.cloud-portal.example/login";
    /**
     * 是否启用oauth2混合登录
     */
    private Boolean oauth2MixLogin = true;

}
