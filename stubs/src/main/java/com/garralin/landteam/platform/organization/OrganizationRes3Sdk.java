package com.garralin.landteam.platform.organization;

import com.garralin.landteam.platform.organization.res3.api.OrganizationSelectRes3Service;
import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

/**
 * Stand-in for the 国土调查云 platform's organization resource SDK: its organization directory, answering
 * without network.
 */
public class OrganizationRes3Sdk {

    private static final Res3ServiceProvider SERVICE_PROVIDER = new Res3ServiceProvider();

    private static final OrganizationSelectRes3Service ORGANIZATION_SELECT_SERVICE = new OrganizationSelectRes3Service();

    public static Res3ServiceProvider getRes3ServiceProvider() {
        return SERVICE_PROVIDER;
    }

    public static OrganizationSelectRes3Service getOrganizationSelectRes3Service() {
        return ORGANIZATION_SELECT_SERVICE;
    }
}
