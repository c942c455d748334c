/*
 * Unchecked exception carrying only a message, for a missing login.
 */
package com.garralin.jckj.base.exception.login;

/**
 * 未登录或登录已失效（非受检）
 */
public class NoLoginException extends RuntimeException {

    public NoLoginException(String message) {
        super(message);
    }
}
