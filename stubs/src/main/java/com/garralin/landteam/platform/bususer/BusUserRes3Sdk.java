package com.garralin.landteam.platform.bususer;

import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

/**
 * Stand-in for the 国土调查云 platform's business-user resource SDK (only its service provider is used).
 */
public class BusUserRes3Sdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();

    public static Res3ServiceProvider getRes3ServiceProvider() {
        return SERVICE_PROVIDER;
    }
}
