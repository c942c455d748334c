/*
 * Ends the SSO server session for a browser or an API caller. Both handlers call
 * sessionManager.invalidate with the request and response. logout then redirects the browser to
 * redirectUri, while restLogout returns it inside a success Result.
 */
package com.garralin.jckj.api.controller.sso;

import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.server.session.SessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@CrossOrigin
@Controller
@RequestMapping("/logout")
@ApiIgnore
public class SsoLogoutController {

    @Autowired
    private SessionManager sessionManager;
    @RequestMapping(method = RequestMethod.GET)
    @ApiIgnore
    @OpLog(name = "单点登录界面退出登录", opType = OpTypeEnum.loginout)
    public String logout(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                         HttpServletRequest request,HttpServletResponse response){
        sessionManager.invalidate(request,response);
        return "redirect:" + redirectUri;
    }

    @OpLog(name = "API 退出登录", opType = OpTypeEnum.loginout)
    @RequestMapping(value = "/restLogout",method = { RequestMethod.POST, RequestMethod.GET })
    @ResponseBody
    public Result restLogout(@RequestParam(value = "redirectUri", required = true) String redirectUri, HttpServletRequest request, HttpServletResponse response){
        // These headers are written directly on the response, on top of the class-level
        // CrossOrigin annotation, and allow any origin for this endpoint.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE");
        sessionManager.invalidate(request,response);
        return  Result.createSuccess("redirectUri", redirectUri);
    }
}
