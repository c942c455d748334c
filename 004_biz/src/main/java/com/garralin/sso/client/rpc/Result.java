/*
 * Wraps an API response in a code, a message and a payload. Code 1 means success and 9999 means
 * error, and isSuccess looks only at the code.
 */
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口返回结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result<T> implements Serializable {
    public static final int SUCCESS_CODE = 1;
    public static final int ERROR_CODE = 9999;

    private int code;
    private String message;
    private T data;

    /**
     * Any code other than 1, not just 9999, counts as failure.
     */
    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    /**
     * Equivalent to createSuccess(): code 1, the default success message and null data.
     */
    public static <T> Result<T> success() {
        return createSuccess(null);
    }

    public static <T> Result<T> createSuccess() {
        return createSuccess(null);
    }

    public static <T> Result<T> createSuccess(T data) {
        return createSuccess("成功", data);
    }

    public static <T> Result<T> createSuccess(String message, T data) {
        return new Result<>(SUCCESS_CODE, message, data);
    }

    /**
     * Error results always carry null data.
     */
    public static <T> Result<T> createError(String message) {
        return new Result<>(ERROR_CODE, message, null);
    }
}
