package com.uc.sso.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the user center's response: success flag, message and data.
 */
@Data
@AllArgsConstructor
public class UserCenterResponse<T> {

    private Boolean success;

    private String message;

    private T data;
}
