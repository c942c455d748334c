/*
 * The browser polls getQrStatus and getLoginInfo with the key from generateQrCode, while the phone
 * calls autoLogin with its access token. The two sides meet only through two Redis keys per QR
 * code, status and token, which share the same remaining lifetime.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.core.util.IdUtil;

import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.dto.QrLoginDTO;
import com.garralin.jckj.biz.service.login.IQrLoginService;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 扫码登录：二维码key的状态 ready → scanned → confirm/cancel 存于Redis，sso.setting.qr-timeout 秒后失效(invalid)；
 * 手机端确认时记下其token，浏览器据此取得同一用户的新token
 */
@Service
public class QrLoginServiceImpl implements IQrLoginService {

    private static final String QR_STATUS_PREFIX = "qrlogin:status:";
    private static final String QR_TOKEN_PREFIX = "qrlogin:token:";

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private SsoConfig ssoConfig;
    @Autowired
    private AccessTokenManager accessTokenManager;

    @Override
    public QrLoginDTO generateQrCode() {
        String key = IdUtil.simpleUUID();
        redisTemplate.opsForValue().set(QR_STATUS_PREFIX + key, "ready", ssoConfig.getQrTimeout(), TimeUnit.SECONDS);
        QrLoginDTO dto = new QrLoginDTO();
        // qr and key carry the same UUID; expires is in seconds, while timestamp is in
        // milliseconds.
        dto.setQr(key);
        dto.setKey(key);
        dto.setTimestamp(System.currentTimeMillis());
        dto.setExpires(ssoConfig.getQrTimeout());
        return dto;
    }

    /**
     * 已确认时签发浏览器端的token（存入session）并返回用户，二维码随即作废；未确认时为null
     */
    @Override
    public SsoUser getLoginInfo(String key) {
        if (!"confirm".equals(getQrStatus(key))) {
            return null;
        }
        AccessTokenContent content = accessTokenManager.get(redisTemplate.opsForValue().get(QR_TOKEN_PREFIX + key));
        // Both keys are deleted before content is checked, so the code is used up even when the
        // stored token has already expired and null is returned.
        redisTemplate.delete(QR_STATUS_PREFIX + key);
        redisTemplate.delete(QR_TOKEN_PREFIX + key);
        if (content == null) {
            return null;
        }
        SsoUser user = content.getUser();
        // Clears the phone's token on the user before generating the browser's token from it.
        user.setToken(null);
        RpcAccessToken rpcAccessToken = LoginUtil.genereateRpcAccessToken(user);
        HttpServletRequest request = HttpServletUtil.getRequest();
        // Without a bound request, the token is still generated but not put in a session.
        if (request != null) {
            SessionUtils.setAccessToken(request, rpcAccessToken);
        }
        return rpcAccessToken.getUser();
    }

    /**
     * 手机端（已登录的token）扫码、确认或取消；token无效或二维码已失效时返回false
     */
    @Override
    public Boolean autoLogin(String token, String key, String state) {
        // getExpire gives -2 for a missing key and -1 for a key without expiry, so both count as
        // invalid.
        Long expire = redisTemplate.getExpire(QR_STATUS_PREFIX + key, TimeUnit.SECONDS);
        if (accessTokenManager.get(token) == null || expire == null || expire <= 0) {
            return false;
        }
        // The status is rewritten with the remaining seconds, not the full timeout: a code created
        // with 120 s and scanned after 30 s keeps 90 s. Any state string is stored, but only
        // "confirm" also records the token.
        redisTemplate.opsForValue().set(QR_STATUS_PREFIX + key, state, expire, TimeUnit.SECONDS);
        if ("confirm".equals(state)) {
            redisTemplate.opsForValue().set(QR_TOKEN_PREFIX + key, token, expire, TimeUnit.SECONDS);
        }
        return true;
    }

    @Override
    public String getQrStatus(String key) {
        String status = key == null ? null : redisTemplate.opsForValue().get(QR_STATUS_PREFIX + key);
        return status == null ? "invalid" : status;
    }
}
