/*
 * Gives static access to the request and response that Spring's RequestContextHolder binds to the
 * current thread. This lets code without servlet parameters, such as TGT generation, reach them.
 */
package com.garralin.sso.client.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前线程的请求与响应，请求之外为null
 */
public class HttpServletUtil {

    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attributes = getAttributes();
        return attributes == null ? null : attributes.getRequest();
    }

    public static HttpServletResponse getResponse() {
        ServletRequestAttributes attributes = getAttributes();
        return attributes == null ? null : attributes.getResponse();
    }

    private static ServletRequestAttributes getAttributes() {
        // The cast expects servlet-based attributes. When nothing is bound the holder returns
        // null, and both getters pass that on.
        return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    }
}
