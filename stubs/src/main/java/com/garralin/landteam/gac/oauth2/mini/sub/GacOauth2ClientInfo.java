package com.garralin.landteam.gac.oauth2.mini.sub;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the GAC mini client's client-credentials info: the app's access token.
 */
@Data
@AllArgsConstructor
public class GacOauth2ClientInfo {

    private String accessToken;
}
