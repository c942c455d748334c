/*
 * Stores the logged-in user as JSON under SSO_TGT_<tgt> in Redis for sso.timeout seconds. generate
 * also records the new TGT on the current request. getAndRefresh reads the user and restarts the
 * expiry, and remove deletes the key.
 */
package com.garralin.sso.server.session;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 服务端登录凭证(TGT)，存登录用户，有效期 sso.timeout 秒
 */
@Component
public class TicketGrantingTicketManager {
    private static final String TGT_PREFIX = "SSO_TGT_";
    /**
     * 本次请求登录时生成的TGT(请求属性)，登录请求中尚无token和cookie时据此取登录用户
     */
    public static final String REQUEST_TGT = "SSO_REQUEST_TGT";

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private SsoConfig ssoConfig;

    public String generate(SsoUser user) {
        String tgt = "TGT-" + IdUtil.fastSimpleUUID();
        redisTemplate.opsForValue().set(TGT_PREFIX + tgt, JSON.toJSONString(user), ssoConfig.getTimeout(), TimeUnit.SECONDS);
        // Outside a request thread there is no request, so the attribute is skipped, but the TGT
        // is still created.
        HttpServletRequest request = HttpServletUtil.getRequest();
        if (request != null) {
            // The TGC cookie reaches the browser only with the response, so later code in the same
            // login request reads the TGT from this attribute.
            request.setAttribute(REQUEST_TGT, tgt);
        }
        return tgt;
    }

    /**
     * 取用户并延长有效期，已过期为null
     */
    public SsoUser getAndRefresh(String tgt) {
        String user = redisTemplate.opsForValue().get(TGT_PREFIX + tgt);
        if (user == null) {
            return null;
        }
        // Each successful read restarts the full timeout. With a timeout of 1800, a TGT stays
        // alive as long as it is read at least every 30 minutes.
        redisTemplate.expire(TGT_PREFIX + tgt, ssoConfig.getTimeout(), TimeUnit.SECONDS);
        return JSON.parseObject(user, SsoUser.class);
    }

    public void remove(String tgt) {
        redisTemplate.delete(TGT_PREFIX + tgt);
    }
}
