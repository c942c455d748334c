/*
 * Reads, sets and clears cookies on servlet requests and responses. removeCookie only clears a
 * cookie made by addCookie when both use the same name and path, because the browser matches on
 * both.
 */
package com.garralin.sso.client.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtils {

    /**
     * 取cookie的值，没有时为null
     */
    public static String getCookie(HttpServletRequest request, String name) {
        // getCookies() gives null when the request carries no cookies, so the loop is guarded. The
        // first cookie with a matching name wins.
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static void addCookie(String name, String value, String path, HttpServletResponse response) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(path);
        // HttpOnly keeps page scripts from reading the value.
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }

    public static void removeCookie(String name, String path, HttpServletResponse response) {
        Cookie cookie = new Cookie(name, null);
        cookie.setPath(path);
        // A max age of 0 tells the browser to delete the cookie at once.
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }
}
