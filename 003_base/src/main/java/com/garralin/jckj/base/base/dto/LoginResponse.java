package com.garralin.jckj.base.base.dto;

/**
 * 登录结果
 */
public class LoginResponse extends ResponseDataBase {
}
