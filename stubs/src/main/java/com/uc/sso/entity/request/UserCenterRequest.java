package com.uc.sso.entity.request;

import lombok.Data;

/**
 * Stand-in for a request to the user center: the ticket to exchange, or the token to ask about.
 */
@Data
public class UserCenterRequest {

    private String ticket;

    private String token;
}
