/*
 * Records an operation log after each successful call to a method annotated with OpLog. around
 * looks up the current user before the call and, if none, after it, then hands AsyncLogProcessor a
 * SysOplog built from the annotation, user, tenant, method name, filtered arguments and client IP.
 * A failing target method propagates with nothing recorded, while errors while recording are only
 * logged as warnings so the method's result is still returned.
 */
package com.garralin.jckj.biz.aspect;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.biz.async.AsyncLogProcessor;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.annotation.OpLog;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.CookieUtils;
import com.garralin.sso.client.util.HttpServletUtil;
import com.garralin.sso.server.session.SessionManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志：@OpLog 标注的方法执行成功后，按注解、当前用户、请求ip、方法和参数记录日志
 */
@Aspect
@Component
public class OpLogAspect {
    private static final Logger log = LoggerFactory.getLogger(OpLogAspect.class);

    @Autowired
    private AsyncLogProcessor asyncLogProcessor;
    /**
     * Resolves a user from a ticket-granting ticket when no token user exists.
     */
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    @Around("@annotation(opLog)")
    public Object around(ProceedingJoinPoint joinPoint, OpLog opLog) throws Throwable {
        // 退出登录前取用户；登录类操作在执行后才有用户
        SsoUser user = getUser();
        // An exception thrown here leaves around before any record is made.
        Object result = joinPoint.proceed();
        try {
            if (user == null) {
                user = getUser();
            }
            // With no user found either way, nothing is recorded.
            if (user != null) {
                asyncLogProcessor.submit(buildOplog(joinPoint, opLog, user));
            }
        } catch (Exception e) {
            // Recording errors are swallowed so they never change the method's outcome.
            log.warn("操作日志记录失败：{}", opLog.name(), e);
        }
        return result;
    }

    /**
     * 按token取当前用户；没有时取sso服务端会话的用户：本次请求登录生成的TGT，或cookie TGC 中的TGT
     */
    private SsoUser getUser() {
        SsoUser user = CommonLoginUserUtil.getUser();
        HttpServletRequest request = HttpServletUtil.getRequest();
        if (user == null && request != null) {
            // A TGT set on this request, as by a login in the same request, takes precedence over
            // the TGC cookie.
            String tgt = (String) request.getAttribute(TicketGrantingTicketManager.REQUEST_TGT);
            tgt = tgt != null ? tgt : CookieUtils.getCookie(request, SessionManager.TGC);
            // No ticket means no user; otherwise the session lookup is also refreshed.
            user = tgt == null ? null : ticketGrantingTicketManager.getAndRefresh(tgt);
        }
        return user;
    }

    private SysOplog buildOplog(ProceedingJoinPoint joinPoint, OpLog opLog, SsoUser user) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // 参数不含请求、响应、文件和密码
        Map<String, Object> params = new LinkedHashMap<>();
        // When parameter names are unavailable the array is null, and positional names arg0, arg1
        // and so on are used.
        String[] names = signature.getParameterNames();
        for (int i = 0; i < joinPoint.getArgs().length; i++) {
            Object arg = joinPoint.getArgs()[i];
            String name = names == null ? "arg" + i : names[i];
            // Excludes by type, and by name any parameter whose name contains password in any
            // case, e.g. newPassword.
            if (!(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile
                    || name.toLowerCase().contains("password"))) {
                // LinkedHashMap keeps declaration order in the serialized JSON.
                params.put(name, arg);
            }
        }
        HttpServletRequest request = HttpServletUtil.getRequest();
        SysOplog sysOplog = new SysOplog();
        sysOplog.setTenantid(TenantUtil.getTenantId());
        sysOplog.setUserid(user.getUserid());
        sysOplog.setUsername(user.getUserName());
        sysOplog.setName(opLog.name());
        sysOplog.setDetail(opLog.detail());
        sysOplog.setOptype(opLog.opType().name());
        sysOplog.setMethod(signature.getDeclaringTypeName() + "." + signature.getName());
        // Arguments are serialized here, on the calling thread, before the record is handed off.
        sysOplog.setParam(JSON.toJSONString(params));
        // The IP stays null outside a request context.
        sysOplog.setIp(request == null ? null : ServletUtil.getClientIP(request));
        sysOplog.setCreatetime(new Date());
        return sysOplog;
    }
}
