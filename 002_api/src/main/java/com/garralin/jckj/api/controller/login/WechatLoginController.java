/*
 * Exposes the WeChat login and account-binding steps under /wechat. These steps are: starting a
 * login with a return address, receiving the callback code with its state, reading the login
 * status by state, binding a WeChat identity to a user by phone, uid and verify code, handling the
 * bind callback, and unbinding. Each handler passes its parameters unchanged to IWxLoginService;
 * state is the value that callback, status and bind share.
 */
package com.garralin.jckj.api.controller.login;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.service.login.IWxLoginService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件名：WechatLoginController.java
 */
@Api(tags = "微信登陆")
@RestController
@RequestMapping("/wechat")
public class WechatLoginController {

    /**
     * All logic lives in this service; the controller adds no validation of its own.
     */
    @Autowired
    private IWxLoginService wxLoginService;


    /**
    * 方法描述：微信登录
    * @param back 跳转地址
    */
    @RequestMapping(value = "/login", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxLogin(String back, HttpServletResponse response) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The response parameter is not written; whatever wxLogin builds from back is returned
        // under "data".
        responseDataBase.put("data",this.wxLoginService.wxLogin(back));
        return responseDataBase;
    }


    /**
     * 方法描述：微信登录成功后回调，判断并绑定用户
     * @param code
     * @param state
     * @param saveTmp
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/callback", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxCallback(String code, String state, Boolean saveTmp) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // saveTmp is a boxed Boolean, so when the request omits it the service receives null, not
        // false.
        responseDataBase.put("data",this.wxLoginService.wxCallback(code, state,saveTmp));
        return responseDataBase;
    }


    /**
     * 方法描述：微信认证状态判断
     * @param state
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/status", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxLoginStatus(String state) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Plain String parameters here, as in the other handlers before unbind, are optional to
        // Spring, so a missing state arrives as null.
        responseDataBase.put("data",this.wxLoginService.wxLoginStatus(state));
        return responseDataBase;
    }


    /**
     * 方法描述：微信绑定用户
     * @param state state
     * @param phone phone
     * @param uid uid
     * @param verifyCode verifyCode
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/bind", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxBindUser(String state, String phone,String uid,String verifyCode) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Passed in the order state, phone, uid, verifyCode; any of them may be null, since none
        // is marked required.
        responseDataBase.put("data",this.wxLoginService.wxBindUser(state,phone,uid,verifyCode));
        return responseDataBase;
    }

    /**
     * 方法描述：微信绑定回调
     * @param code
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/bind/callback", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxBindCallback(String code) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Any service result is dropped. The response is empty on success, and an exception from
        // the service propagates out of the handler.
        this.wxLoginService.wxBindCallback(code);
        return responseDataBase;
    }

    @RequestMapping(value = "/unbind", method = {RequestMethod.GET, RequestMethod.POST })
    public ResponseDataBase wxUnbindUser(@RequestParam String uid, @RequestParam String verifyCode) throws Exception
    {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        this.wxLoginService.wxUnbindUser(uid,verifyCode);
        return responseDataBase;
    }
}
