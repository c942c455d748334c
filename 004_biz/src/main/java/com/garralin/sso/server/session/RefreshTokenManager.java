/*
 * Issues refresh tokens in Redis. generate stores the access-token content and the access token as
 * JSON under SSO_<refreshToken> for sso.timeout seconds, and validate reads them back.
 */
package com.garralin.sso.server.session;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.RefreshTokenContent;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * refreshToken，以JSON存于 SSO_&lt;refreshToken&gt;，有效期 sso.timeout 秒
 */
@Component
public class RefreshTokenManager {
    private static final String PREFIX = "SSO_";

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private SsoConfig ssoConfig;

    public String generate(AccessTokenContent accessTokenContent, String accessToken) {
        String refreshToken = "RT-" + IdUtil.fastSimpleUUID();
        String content = JSON.toJSONString(new RefreshTokenContent(accessTokenContent, accessToken));
        // The lifetime is fixed here and nothing in this class extends it, so a refresh token
        // expires on schedule even while its access token is refreshed.
        redisTemplate.opsForValue().set(PREFIX + refreshToken, content, ssoConfig.getTimeout(), TimeUnit.SECONDS);
        return refreshToken;
    }

    /**
     * 无效或过期为null
     */
    public RefreshTokenContent validate(String refreshToken) {
        // validate does not delete the key, so one refresh token can be validated again and again
        // until it expires.
        String content = redisTemplate.opsForValue().get(PREFIX + refreshToken);
        return content == null ? null : JSON.parseObject(content, RefreshTokenContent.class);
    }
}
