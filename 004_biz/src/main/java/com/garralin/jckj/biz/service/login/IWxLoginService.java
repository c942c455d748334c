package com.garralin.jckj.biz.service.login;

import com.garralin.sso.client.rpc.RpcAccessToken;

import java.io.UnsupportedEncodingException;

public interface IWxLoginService {

    /**
     * 微信从授权接口获取state
     * @param back 授权后的回调地址，为空时取 wechat.callback-url
     * @return state，后续可以使用这个state在redis中获取微信的授权结果
     * @throws UnsupportedEncodingException
     */
    String wxLogin(String back) throws UnsupportedEncodingException;

    /**
     * 微信授权成功后回调，前端使用这个接口获取RpcAccessToken，可以直接根据RpcAccessToken判断是否登录成功
     * @param code
     * @param state
     * @param saveTmp
     * @return 登录信息
     */
    RpcAccessToken wxCallback(String code, String state, Boolean saveTmp);

    /**
     * 前端调用模糊扫码界面后，需要隔一段时间轮询根据此方法判断是否扫描成功
     * @param state
     * @return 前端需要的信息
     */
    String wxLoginStatus(String state);

    /**
     * Binds the WeChat identity scanned under state to the user of this phone, registering one
     * when there is none, after checking the SMS code (uid, code); returns login information.
     */
    RpcAccessToken wxBindUser(String state, String tel, String uid, String code);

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
