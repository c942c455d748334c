package com.garralin.landteam.gac.oauth2.mini;

import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.ClientCredentialsClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.PasswordClientRegistration;

/**
 * Stand-in for the GAC OAuth2 mini client of the 国土调查云 platform: its three registrations with the platform's
 * auth center, which here answers itself, without network (see each registration).
 */
public class GacOauth2Tool {

    private static final AuthorizationCodeClientRegistration AUTHORIZATION_CODE = new AuthorizationCodeClientRegistration();

    private static final PasswordClientRegistration PASSWORD = new PasswordClientRegistration();

    private static final ClientCredentialsClientRegistration CLIENT_CREDENTIALS = new ClientCredentialsClientRegistration();

    public static AuthorizationCodeClientRegistration getGasAuthorizationCodeClientRegistration() {
        return AUTHORIZATION_CODE;
    }

    public static PasswordClientRegistration getGasPasswordClientRegistration() {
        return PASSWORD;
    }

    public static ClientCredentialsClientRegistration getGasClientCredentialsClientRegistration() {
        return CLIENT_CREDENTIALS;
    }
}
