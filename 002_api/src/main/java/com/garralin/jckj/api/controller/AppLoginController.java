/*
 * Exposes one POST endpoint, /appLogin/onelogin, for one-tap app login. It passes the request,
 * processId, token and optional authCode to IAppLoginService.LoginAppByOneLogin and returns that
 * service's ResponseDataBase as JSON. Any exception is turned into an error response carrying the
 * exception's message, so callers always get a ResponseDataBase body rather than a propagated
 * failure.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.annotation.OpLog;
import com.garralin.jckj.biz.annotation.OpLog.OpType;
import com.garralin.jckj.biz.service.login.IAppLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/*
 *  One_Login
 */
@Api(tags = "APP用户登陆")
@Controller
@RequestMapping("/appLogin")
public class AppLoginController {
    @Autowired
    private IAppLoginService appLoginService;

    /**
     * 一键登陆接口
     * @param request
     * @param processId
     * @param token
     * @param authCode
     * @return
     */
    @ApiOperation("一键登录")
    @OpLog(name = "一键登录", opType = OpType.login)
    @RequestMapping(value = "/onelogin", method = {RequestMethod.POST}, produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    @ResponseBody
    public ResponseDataBase restLogin(HttpServletRequest request,
                                      @RequestParam("processId")String processId,
                                      @RequestParam("token")String token,
                                      @RequestParam(value = "authCode",required = false)String authCode) {
        // Placeholder that is always replaced, either by the service result or by the error
        // response.
        ResponseDataBase response = new ResponseDataBase();
        try {
            // authCode is optional and reaches the service as null when the client omits it.
            response = this.appLoginService.LoginAppByOneLogin(request,processId,token,authCode);
        }catch (Exception ex) {
            // Only the message is kept; the exception is not logged here.
            response = ResponseDataBase.error(ex.getMessage());
        }
        return response;
    }
}
