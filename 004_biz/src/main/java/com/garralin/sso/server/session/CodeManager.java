/*
 * Issues authorization codes backed by a Redis list. generate pushes one serialised CodeContent
 * for each permitted use and sets a 300-second expiry. Each getAndRemove pops one copy, so a code
 * answers at most allowedUseCount times.
 */
package com.garralin.sso.server.session;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.sso.server.common.CodeContent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 授权码：每个可用次数存一份内容，每次使用取走一份，用完即失效
 */
@Component
public class CodeManager {
    private static final String CODE_PREFIX = "SSO_CODE_";
    /**
     * 授权码有效期(秒)
     */
    private static final int EXPIRES_IN = 300;

    @Autowired
    private StringRedisTemplate redisTemplate;

    public String generate(String tgt, boolean sendLogoutRequest, String redirectUri) {
        // By default a code can be used once.
        return generate(tgt, sendLogoutRequest, redirectUri, 1);
    }

    public String generate(String tgt, boolean sendLogoutRequest, String redirectUri, int allowedUseCount) {
        String code = "code-" + IdUtil.fastSimpleUUID();
        String content = JSON.toJSONString(new CodeContent(tgt, sendLogoutRequest, redirectUri));
        // Example: allowedUseCount 3 pushes three identical JSON strings, and a fourth
        // getAndRemove finds nothing and returns null. nCopies rejects a negative count.
        redisTemplate.opsForList().rightPushAll(CODE_PREFIX + code, Collections.nCopies(allowedUseCount, content));
        redisTemplate.expire(CODE_PREFIX + code, EXPIRES_IN, TimeUnit.SECONDS);
        return code;
    }

    /**
     * 使用一次授权码，无效、过期或已用完为null
     */
    public CodeContent getAndRemove(String code) {
        // Redis pops atomically, so two concurrent uses of a single-use code cannot both receive
        // the content.
        String content = redisTemplate.opsForList().leftPop(CODE_PREFIX + code);
        return content == null ? null : JSON.parseObject(content, CodeContent.class);
    }
}
