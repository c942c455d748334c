/*
 * Handles certificate login at /calogin/rest/calogin over GET or POST. It forwards the certificate
 * and oauthname to ISysLoginService.checkLoginByCa and returns the resulting LoginResponse
 * unchanged as JSON.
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "北京Ca证书登录")
@RestController
@RequestMapping("/calogin")
public class CaLoginController {
    @Autowired
    private ISysLoginService sysLoginService;

    /**
     * Both parameters are required, so a request missing either fails binding before the service
     * runs. Clients must send the lowercase names in the annotations (usercert, oauthname), not
     * the camelCase Java names.
     */
    @ApiOperation("Ca登陆验证接口")
    @OpLog(name = "ca登录", opType = OpTypeEnum.login)
    @RequestMapping(value = "/rest/calogin", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    LoginResponse restLogin(HttpServletRequest request, @RequestParam("usercert") String userCert, @RequestParam("oauthname") String oauthName) {

        return  this.sysLoginService.checkLoginByCa(userCert, oauthName, request);
    }

}
