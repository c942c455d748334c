/*
 * Turns any exception thrown by the SSO server, app SSO and OAuth2 controllers into an error
 * SaResult carrying the exception message, after logging it with its stack trace. Order
 * Integer.MIN_VALUE puts this advice ahead of other advice for the same controllers.
 */
package com.garralin.jckj.config;

import cn.dev33.satoken.util.SaResult;
import cn.hutool.log.StaticLog;

import com.garralin.jckj.api.controller.AppSsoController;
import com.garralin.jckj.api.controller.Oauth2Controller;
import com.garralin.jckj.api.controller.SsoServerController;

import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * SsoServerController 异常处理
 *
 */
@Order(Integer.MIN_VALUE)
@RestControllerAdvice(assignableTypes = {SsoServerController.class, AppSsoController.class
        , Oauth2Controller.class})
public class SsoExceptionHandler {
    // 异常拦截
    @ExceptionHandler
    public SaResult handlerException(Exception e) {
        StaticLog.error(e.getMessage(),e);
        // The exception message becomes the message of the error result returned to the client.
        return SaResult.error(e.getMessage());
    }
}
