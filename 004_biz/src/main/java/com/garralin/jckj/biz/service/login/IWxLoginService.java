package com.garralin.jckj.biz.service.login;

import com.garralin.sso.client.rpc.RpcAccessToken;

import java.io.UnsupportedEncodingException;

public interface IWxLoginService {

    /**
     * 微信从授权接口获取state
     * @param appId 应用程序id，一般是sso自己的应用id
     * @return state，后续可以使用这个state在redis中获取微信的授权结果
     * @throws UnsupportedEncodingException
     */
    String wxLogin(String appId) throws UnsupportedEncodingException;

    /**
     * 微信授权成功后回调，前端使用这个接口获取RpcAccessToken，可以直接根据RpcAccessToken判断是否登录成功
     * @param code
     * @param state
     * @param fromPhone
     * @return 登录信息
     */
    RpcAccessToken wxCallback(String code, String state, Boolean fromPhone);

    /**
     * 前端调用模糊扫码界面后，需要隔一段时间轮询根据此方法判断是否扫描成功
     * @param state
     * @return 前端需要的信息
     */
    String wxLoginStatus(String state);

    /**
     * Binds a WeChat identity to an existing user in the given tenant, identified by the access
     * token and ticket, and returns login information.
     */
    RpcAccessToken wxBindUser(String tenantId, String accessToken, String appId, String ticket);

    /**
     * 微信授权绑定成功后回调，以授权 code 为当前用户绑定微信
     * @param code
     */
    void wxBindCallback(String code);

    /**
     * Checks the SMS captcha (uid, verifyCode) and removes the current user's WeChat binding.
     */
    void wxUnbindUser(String uid, String verifyCode);
}
