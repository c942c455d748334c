package com.garralin.landteam.gac.oauth2.mini.sub;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the GAC mini client's signed-in user: platform user id and access token. It is kept in the
 * (Redis) HTTP session, so it is Serializable.
 */
@Data
@AllArgsConstructor
public class GacOauth2UserInfo implements Serializable {

    private String userId;

    private String accessToken;
}
