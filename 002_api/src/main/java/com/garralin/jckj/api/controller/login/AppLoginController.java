/*
 * Accepts one-click login on POST /appLogin/onelogin and returns the LoginResponse built by
 * ISysLoginService.checkLoginByOne as the JSON body; the controller keeps no state of its own.
 */
package com.garralin.jckj.api.controller.login;

import com.garralin.jckj.base.base.dto.LoginResponse;
import com.garralin.jckj.biz.service.login.ISysLoginService;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "APP用户登陆")
@Controller
@RequestMapping("/appLogin")
public class AppLoginController {
    @Autowired
    private ISysLoginService sysLoginService;

    /**
     * processId and token are required and authCode is optional. The servlet request is forwarded
     * as the last argument. The ResponseBody on the method is what makes this plain Controller
     * write the result as JSON.
     */
    @ApiOperation("一键登录")
    @OpLog(name = "一键登录", opType = OpTypeEnum.login)
    @RequestMapping(value = "/onelogin", method = {RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    LoginResponse restLogin(HttpServletRequest request, @RequestParam("processId") String processId, @RequestParam("token") String token
            , @RequestParam(value = "authCode", required = false) String authCode) throws Exception {
        return this.sysLoginService.checkLoginByOne( processId, token,  authCode,request);
    }
}
