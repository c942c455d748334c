/*
 * Serves a QR-code login flow through three endpoints that all delegate to the same injected login
 * service. _getdata returns generated QR data, _autologin accepts a logged-in token together with
 * a QR key, and _check returns the login info stored for a key. The endpoint annotations tie the
 * key to the QR code, so a key is expected to come from a prior _getdata call. Each endpoint wraps
 * its result in a ResponseDataBase.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.biz.annotation.OpLog;
import com.garralin.jckj.biz.service.login.IQrLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 二维码登录
 * </p>
 *
 */
@Api(tags = "二维码扫码登录")
@RestController
@RequestMapping("/qrlogin")
public class QrLoginController {
	
	@Autowired
	private IQrLoginService  qrLoginService;
	
	@ApiOperation("生成登录二维码")
	@RequestMapping(value = "/_getdata",method=RequestMethod.GET)
	public ResponseDataBase _getdata(HttpServletRequest request, HttpServletResponse response) {
		// The generated QR data goes under the "data" entry; any exception is logged to stderr and
		// becomes an error response carrying its message.
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			responseDataBase.put("data", qrLoginService.generateQrCode());
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation("检查扫码后手机端是否登录授权")
    @OpLog(name = "检查扫码后手机端是否登录授权", opType = OpLog.OpType.login)
	@ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
	@RequestMapping(value = "/_check",method= {RequestMethod.GET,RequestMethod.POST},produces="application/json;charset=UTF-8")
	public ResponseDataBase _check(String key) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// Whatever getLoginInfo returns for the key, including null, is put under "data";
			// unlike _getdata, failures here return only the message with no stack trace printed.
			responseDataBase.put("data", qrLoginService.getLoginInfo(key));
		}catch (Exception e) {
			 return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation("手机端确认登录")
	@OpLog(name = "手机端确认登录", opType = OpLog.OpType.login)
	@ApiImplicitParams({
		@ApiImplicitParam(name = "token", value = "登录过的用户token", required = true, dataType = "String"),
	    @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
	})
	@RequestMapping(value = "/_autologin",method= {RequestMethod.GET,RequestMethod.POST}, produces="application/json;charset=UTF-8")
	public  ResponseDataBase _autologin(String token,String key) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		// A false result yields the "mobile login expired" error. Success returns an empty
		// response with no data, and exceptions from autoLogin are not caught here.
		if(!qrLoginService.autoLogin(token,key)) {
			return ResponseDataBase.error("移动端登录失效!");
		}
		return responseDataBase;
	}
}
