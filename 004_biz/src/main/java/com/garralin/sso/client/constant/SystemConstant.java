/*
 * Holds a compile-time flag that code can branch on to behave as the SSO server.
 */
package com.garralin.sso.client.constant;

/**
 * 本应用即sso服务端
 */
public class SystemConstant {
    public static final boolean IS_SERVER = true;
}
