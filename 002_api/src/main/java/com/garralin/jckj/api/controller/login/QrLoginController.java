/*
 * Serves the QR-code login exchange under /qrlogin. A new code is generated, and a mobile client
 * holding a token reports scanned, confirm or cancel against the code's key. The code's status and
 * the resulting login info can be read back by the same key. Each endpoint wraps one service
 * result under the "data" key of a ResponseDataBase, except _autologin, which returns an error
 * response when its state is invalid or the service call fails. Token refresh goes to the OAuth2
 * service rather than the QR service.
 */
package com.garralin.jckj.api.controller.login;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.service.login.IQrLoginService;
import com.garralin.jckj.biz.service.oauth2.IOauth2Service;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.enums.OpTypeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 二维码登录控制器
 */
@Api(tags = "二维码扫码登录")
@RestController
@RequestMapping("/qrlogin")
public class QrLoginController {
    /**
     * Backs code generation, status lookup, login-info lookup and mobile confirmation; every
     * endpoint except _refresh calls it.
     */
    @Autowired
    private IQrLoginService qrLoginService;
    /**
     * Used only by _refresh.
     */
    @Autowired
    private IOauth2Service ssoOauth2Service;

    /**
     * 生成二维码内容
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @ApiOperation("生成登录二维码")
    @RequestMapping(value = "/_getdata", method = RequestMethod.GET)
    public ResponseDataBase _getdata(HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The request and response are not read or written; the generated code content is returned
        // under "data".
        responseDataBase.put("data", this.qrLoginService.generateQrCode());
        return responseDataBase;
    }

    /**
     * 检查扫码后手机端是否点击了同意授权
     * @param key
     * @return
     */
    @ApiOperation("检查扫码后手机端是否登录授权")
    @OpLog(name = "检查扫码后手机端是否登录授权",opType = OpTypeEnum.login)
    @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
    @RequestMapping(value = "/_check", method = {RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    public ResponseDataBase _check(String key) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // key is bound without @RequestParam, so a missing key reaches getLoginInfo as null
        // instead of being rejected by Spring. @OpLog records each call as a login operation.
        responseDataBase.put("data", this.qrLoginService.getLoginInfo(key));
        return responseDataBase;
    }

    /**
     * 获取登录二维码状态
     * @param key
     * @return
     */
    @ApiOperation("获取二维码状态")
    @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
    @RequestMapping(value = "/_status", method = {RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    public ResponseDataBase _status(String key) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same binding as _check: when key is absent, null is passed to getQrStatus.
        responseDataBase.put("data", this.qrLoginService.getQrStatus(key));
        return responseDataBase;
    }

    /**
     * 刷新token
     * @param refreshToken
     * @param appId
     * @return
     */
    @ApiOperation("刷新token")
    @ApiImplicitParam(name = "token", value = "旧token", required = true, dataType = "String")
    @RequestMapping(value = "/_refresh", method = {RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    public ResponseDataBase _refresh(@RequestParam(value = "refreshToken", required = true) String refreshToken,
                                   @RequestParam(value = "appId", required = true) String appId ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service takes appId first and refreshToken second, the reverse of the request
        // parameter order. Both parameters are required, so Spring rejects the request before this
        // line if either is missing.
        responseDataBase.put("data", this.ssoOauth2Service.refreshToken(appId, refreshToken));
        return responseDataBase;
    }

    /**
     * 手机端二维码登录，手机端点击授权登录使用
     * @param token
     * @param key
     * @param state
     * @return
     */
    @ApiOperation("手机端确认登录")
    @OpLog(name = "手机端确认登录",opType = OpTypeEnum.login)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登录过的用户token", required = true, dataType = "String"),
            @ApiImplicitParam(name = "state", value = "二维码状态：ready-待使用，scanned-已扫描，confirm-已确认，cancel-已取消 invalid-不合法，该接口只允许传scanned/confirm/cancel", required = true, dataType = "String"),
            @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
    })
    @RequestMapping(value = "/_autologin", method = {RequestMethod.GET, RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    public ResponseDataBase _autologin(String token, String key, String state){
        // An absent or empty state is treated as confirm, so a client that sends only token and
        // key completes the login in one call.
        if(ObjectUtil.isEmpty(state)) state = "confirm";
        // Only scanned, confirm and cancel are accepted here; ready and invalid, the other states
        // listed in the parameter docs, are rejected. Example: state=ready returns the error below
        // without calling the service.
        if(!ObjectUtil.contains(Arrays.asList("scanned", "confirm", "cancel"), state)){
            return ResponseDataBase.error("state参数不合法");
        }
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Any false result from autoLogin is reported as an expired mobile login, whatever the
        // cause inside the service.
        if(!this.qrLoginService.autoLogin(token, key, state)){
            return ResponseDataBase.error("移动端登录失效!");
        }
        // On success the response carries no "data" entry.
        return responseDataBase;
    }
}
