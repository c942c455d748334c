/*
 * Unchecked exception carrying only a message, for signature check failures.
 */
package com.garralin.jckj.base.exception;

/**
 * 开放接口签名校验异常（非受检）
 */
public class SignException extends RuntimeException {

    public SignException(String message) {
        super(message);
    }
}
