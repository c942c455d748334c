/*
 * Serves password login under /login: image and text captchas, login with or without a captcha
 * code, logout, and an online check. Captcha creation and logout go through IUnityLoginService,
 * while login and the online check go through ISysLoginService. Because the class is a plain
 * Controller, each handler's ResponseBody annotation is what turns its return value into JSON.
 */
package com.garralin.jckj.api.controller.login;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.base.base.dto.OnlineResponse;
import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "用户登陆")
@Controller
@RequestMapping("/login")
public class PasswordLoginController {
    @Autowired
    private ISysLoginService loginService;
    @Autowired
    private IUnityLoginService unityLoginService;

    /**
     * Both the request and the response go to createCaptchaIMG, and its return value is wrapped
     * under "data"; GET and POST are both mapped.
     */
    @ApiOperation("图片格式验证码")
    @RequestMapping(value = "/captchaIMG", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    ResponseDataBase captchaIMG(HttpServletRequest req, HttpServletResponse resp) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data", this.unityLoginService.createCaptchaIMG(req,resp));
        return responseDataBase;
    }

    /**
     * Only GET is mapped here, and unlike the image variant the service receives only the request.
     */
    @ApiOperation("文本格式验证码")
    @GetMapping(value = "/captchaText.action", produces = "application/json;charset=UTF-8")
    public @ResponseBody
    ResponseDataBase captchaText(HttpServletRequest req, HttpServletResponse resp) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data", this.unityLoginService.createCaptchaText(req));
        return responseDataBase;
    }

    /**
     * All four parameters are required. The service takes uid before code, the reverse of the
     * request order, so reordering these arguments would silently swap the two strings.
     */
    @ApiOperation("登陆验证接口")
    @OpLog(name = "系统登录", opType = OpTypeEnum.login)
    @RequestMapping(value = "/rest/login", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
     LoginResponse restLogin(HttpServletRequest request
             , @RequestParam("username") String username, @RequestParam("password") String password
             , @RequestParam("code") String code
             , @RequestParam("uid") String uid) {

        return  this.loginService.checkLogin(username,password, uid, code, request);
    }

    /**
     * Calls the checkLogin overload that takes no code or uid, so this path skips the captcha
     * entirely.
     */
    @ApiOperation("登陆验证接口-无验证码")
    @OpLog(name = "App端用户登录", opType = OpTypeEnum.login)
    @RequestMapping(value = "/rest/app/login", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    LoginResponse restAppLogin(HttpServletRequest request
            , @RequestParam("username") String username, @RequestParam("password") String password) {
        return this.loginService.checkLogin(username, password, request);
    }

    /**
     * The token comes from CommonLoginUserUtil, not from a request parameter. A null or empty
     * token returns an error without calling the service; otherwise the boolean from loginOut
     * chooses between ok and the failure message.
     */
    @ApiOperation("退出登录")
    @OpLog(name = "退出登录", opType = OpTypeEnum.loginout)
    @RequestMapping(value = "/rest/logout", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    ResponseDataBase logout(HttpServletRequest request) {
        String token = CommonLoginUserUtil.getToken();
        if (StrUtil.isEmpty(token)) {
            return ResponseDataBase.error("token为空");
        }
        boolean logOut = this.unityLoginService.loginOut( request, token);
        if (logOut) {
            return ResponseDataBase.ok();
        } else {
            return ResponseDataBase.error("退出失败");
        }
    }

    /**
     * Both credentials are required and go to checkOnline, whose OnlineResponse is returned as-is.
     */
    @ApiOperation("验证用户是否在线接口")
    @OpLog(name = "系统登录", opType = OpTypeEnum.login)
    @RequestMapping(value = "/rest/islogin", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    OnlineResponse userIsLogin(HttpServletRequest request
            , @RequestParam("username") String username, @RequestParam("password") String password) {

        return  this.loginService.checkOnline(username,password);
    }
}
