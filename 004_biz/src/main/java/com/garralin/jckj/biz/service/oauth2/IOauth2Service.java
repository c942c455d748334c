package com.garralin.jckj.biz.service.oauth2;

import com.garralin.sso.client.rpc.RpcAccessToken;

public interface IOauth2Service {


    /**
     * 认证
     *
     * @param grantType   授权类型
     * @param appId       客户端appId
     * @param appSecret   客户端appSecret
     * @param code        若授权类型为authorization_code,则此参数必填
     * @param username    若授权类型为password，则此参数必填
     * @param password    若授权类型为password，则此参数必填
     * @param tel         若授权方式为验证码登录此字段必填
     * @param sessionId   若授权方式为验证码登录此字段必填
     * @param captcha     若授权方式为验证码登录此字段必填
     * @return
     */
    RpcAccessToken  getAccessToken(String grantType, String appId, String appSecret, String code, String username, String password,
                                   String tel, String sessionId, String captcha);

    RpcAccessToken getAccessToken(String grantType, String appId, String appSecret, String code, String username, String password,
                          String tel, String sessionId, String captcha,String caUserCert,String caOauthName,String oneProcessId,String oneToken,String oneAuthCode);

    /**
     * 刷新token
     *
     * @param appId
     * @param refreshToken
     * @return
     */
    RpcAccessToken refreshToken(String appId, String refreshToken);

    /**
     * 查看token是否有效
     *
     * @param token
     * @return
     */
    RpcAccessToken queryAccessToken(String token);

    /**
     * 废弃token
     *
     * @param token
     */
    void revokeAccessToken(String token);

    /**
     * 通过accessToken获取应用token
     */
    RpcAccessToken getAccessToken(String appId, String appSecret, String username, String password, String accessToken);

    /**
     * 通过accessToken获取应用授权码，使用一次即失效
     */
    String getAccessCode(String appId, String appSecret, String accessToken);

    /**
     * 通过accessToken获取应用授权码
     * @param allowedUseCount 可使用次数
     */
    String getAccessCode(String appId, String appSecret, String accessToken, int allowedUseCount);
}
