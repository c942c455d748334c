/*
 * Checked exception that carries a message; its error code stays 10001, because nothing here sets
 * it.
 */
package com.garralin.jckj.biz.exception;

public class BizException extends Exception {
    private int errorCode = 10001;

    public BizException(String message) {
        super(message);
    }
    
    public int getErrorCode() {
        return errorCode;
    }

}
