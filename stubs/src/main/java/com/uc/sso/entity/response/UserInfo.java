package com.uc.sso.entity.response;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the user center's user answer: the user's phone number.
 */
@Data
@AllArgsConstructor
public class UserInfo {

    private String telPhone;
}
