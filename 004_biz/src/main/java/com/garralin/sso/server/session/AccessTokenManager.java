/*
 * Issues and tracks access tokens in Redis. generate stores the content under SSO_<token>, adds
 * the token to a set keyed by its TGT so remove(tgt) can delete every token of a login session,
 * and appends it to the UserMonitor list that getOnlineUsers reads. The token and TGT keys use the
 * sso.timeout lifetime from SsoConfig, and refresh extends both. An expired token leaves
 * UserMonitor only when getOnlineUsers comes across it.
 */
package com.garralin.sso.server.session;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * accessToken，以JSON存于 SSO_&lt;accessToken&gt;，有效期 sso.timeout 秒；
 * 按TGT登记以便登出时一并删除，并记入在线用户列表 UserMonitor
 */
@Component
public class AccessTokenManager {
    /**
     * RefreshTokenManager uses the same prefix, so access and refresh tokens share one key space
     * and are told apart by their AT-/RT- starts.
     */
    private static final String PREFIX = "SSO_";
    private static final String TGT_TOKENS_PREFIX = "SSO_TGT_TOKENS_";
    private static final String USER_MONITOR = "UserMonitor";

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private SsoConfig ssoConfig;

    /**
     * 生成accessToken；用户已带token(如第三方登录的token)时沿用它
     */
    public String generate(AccessTokenContent accessTokenContent) {
        SsoUser user = accessTokenContent.getUser();
        // The token is written back onto the user before create serialises the content, so the
        // stored JSON already contains it.
        String accessToken = StrUtil.isNotBlank(user.getToken()) ? user.getToken() : "AT-" + IdUtil.fastSimpleUUID();
        user.setToken(accessToken);
        create(accessToken, accessTokenContent);
        // codeContent must be set here. The token value was already stored by create before this
        // line runs.
        String tgtTokens = TGT_TOKENS_PREFIX + accessTokenContent.getCodeContent().getTgt();
        redisTemplate.opsForSet().add(tgtTokens, accessToken);
        // The set's expiry is reset for each new token, so the set lives as long as the newest
        // token under that TGT.
        redisTemplate.expire(tgtTokens, getExpiresIn(), TimeUnit.SECONDS);
        // Remove with count 0 deletes every earlier occurrence first, so a reused token appears
        // once in the list, at the end.
        redisTemplate.opsForList().remove(USER_MONITOR, 0, accessToken);
        redisTemplate.opsForList().rightPush(USER_MONITOR, accessToken);
        return accessToken;
    }

    public void create(String accessToken, AccessTokenContent accessTokenContent) {
        redisTemplate.opsForValue().set(PREFIX + accessToken, JSON.toJSONString(accessTokenContent), getExpiresIn(), TimeUnit.SECONDS);
    }

    /**
     * 无效或过期为null
     */
    public AccessTokenContent get(String accessToken) {
        String content = StrUtil.isBlank(accessToken) ? null : redisTemplate.opsForValue().get(PREFIX + accessToken);
        return content == null ? null : JSON.parseObject(content, AccessTokenContent.class);
    }

    /**
     * 延长有效期(连同其TGT下的登记)，token无效或过期时返回false
     */
    public boolean refresh(String accessToken) {
        AccessTokenContent content = get(accessToken);
        if (content == null) {
            return false;
        }
        // Only the expiry is reset; the stored content is not rewritten.
        redisTemplate.expire(PREFIX + accessToken, getExpiresIn(), TimeUnit.SECONDS);
        redisTemplate.expire(TGT_TOKENS_PREFIX + content.getCodeContent().getTgt(), getExpiresIn(), TimeUnit.SECONDS);
        return true;
    }

    /**
     * 删除该TGT下的全部accessToken
     */
    public void remove(String tgt) {
        // An unknown TGT has no members, so nothing is deleted besides the set key.
        Set<String> accessTokens = redisTemplate.opsForSet().members(TGT_TOKENS_PREFIX + tgt);
        if (accessTokens != null) {
            accessTokens.forEach(accessToken -> redisTemplate.delete(PREFIX + accessToken));
        }
        redisTemplate.delete(TGT_TOKENS_PREFIX + tgt);
    }

    public int getExpiresIn() {
        return ssoConfig.getTimeout();
    }

    /**
     * 在线用户：UserMonitor 中仍有效的accessToken的用户，失效的token从列表移除
     */
    public List<SsoUser> getOnlineUsers() {
        List<SsoUser> users = new ArrayList<>();
        // The range 0 to -1 reads the whole list.
        List<String> accessTokens = redisTemplate.opsForList().range(USER_MONITOR, 0, -1);
        if (accessTokens != null) {
            accessTokens.forEach(accessToken -> {
                AccessTokenContent content = get(accessToken);
                if (content == null) {
                    // Removing during the loop is fine: the loop runs over the list returned by
                    // range, not over the Redis list itself.
                    redisTemplate.opsForList().remove(USER_MONITOR, 0, accessToken);
                } else {
                    users.add(content.getUser());
                }
            });
        }
        return users;
    }
}
