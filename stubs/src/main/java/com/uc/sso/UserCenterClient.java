package com.uc.sso;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.uc.sso.entity.UserCenterResponse;
import com.uc.sso.entity.request.UserCenterRequest;
import com.uc.sso.entity.response.TokenInfo;
import com.uc.sso.entity.response.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the 部国基平台 user-center client (com.uc.sso): no user center is reached. The ticket names the
 * signed-in user by their phone number; getTokenByTicket gives a token for it and getUserInfo answers that phone
 * for the token.
 */
public class UserCenterClient {

    private static final UserCenterClient INSTANCE = new UserCenterClient();

    private final Map<String, String> phoneByToken = new ConcurrentHashMap<>();

    /**
     * The real client trusts the user center's TLS certificate at cerPath; no connection is made here.
     */
    public static void init(String cerPath) {
    }

    public static UserCenterClient getInstance() {
        return INSTANCE;
    }

    public UserCenterResponse<TokenInfo> getTokenByTicket(UserCenterRequest request) {
        if (StrUtil.isBlank(request.getTicket())) {
            return new UserCenterResponse<>(false, "ticket无效", null);
        }
        String token = IdUtil.fastSimpleUUID();
        phoneByToken.put(token, request.getTicket());
        return new UserCenterResponse<>(true, null, new TokenInfo(token));
    }

    public UserCenterResponse<UserInfo> getUserInfo(UserCenterRequest request) {
        String phone = request.getToken() == null ? null : phoneByToken.get(request.getToken());
        return phone == null ? new UserCenterResponse<>(false, "token无效", null) : new UserCenterResponse<>(true, null, new UserInfo(phone));
    }
}
