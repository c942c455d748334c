/*
 * Unchecked business exception whose constructors take a message, a cause, or both, and pass them
 * straight to RuntimeException.
 */
package com.garralin.jckj.base.exception;

/**
 * 业务异常（非受检）
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
