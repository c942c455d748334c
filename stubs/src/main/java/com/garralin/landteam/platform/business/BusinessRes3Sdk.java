package com.garralin.landteam.platform.business;

import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the 国土调查云 platform's business resource SDK: its user directory, answering without network.
 * A user id is the user's name; the directory knows every user it has been asked about by id or name, each in
 * the platform's one organization and region.
 */
public class BusinessRes3Sdk {

    /** The platform's organization, see OrganizationRes3Sdk. */
    static final String ORG_ID = "gtdc";

    /** 全国 */
    static final String REGION_CODE = "100000";

    static final Set<String> USER_NAMES = ConcurrentHashMap.newKeySet();

    private static final Res3ServiceProvider REMOTE_SERVICE_PROVIDER = new Res3ServiceProvider();

    private static final BusUserRes3Service BUS_USER_SERVICE = new BusUserRes3Service();

    private static final OrgUserSelectRes3Service ORG_USER_SELECT_SERVICE = new OrgUserSelectRes3Service();

    public static Res3ServiceProvider getRes3RemoteServiceProvider() {
        return REMOTE_SERVICE_PROVIDER;
    }

    public static BusUserRes3Service getBusUserRes3Service() {
        return BUS_USER_SERVICE;
    }

    public static OrgUserSelectRes3Service getOrgUserSelectRes3Service() {
        return ORG_USER_SELECT_SERVICE;
    }
}
