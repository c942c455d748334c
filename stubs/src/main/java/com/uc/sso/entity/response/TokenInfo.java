package com.uc.sso.entity.response;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the user center's token answer.
 */
@Data
@AllArgsConstructor
public class TokenInfo {

    private String token;
}
