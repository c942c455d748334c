package com.garralin.landteam.platform.business;

import com.garralin.landteam.platform.business.res3.api.bususer.reso.BusUserInfoReso;

/**
 * Stand-in for the business resource SDK's user service (see BusinessRes3Sdk).
 */
public class BusUserRes3Service {

    public BusUserInfoReso userInfo(String userId) {
        BusinessRes3Sdk.USER_NAMES.add(userId);
        return new BusUserInfoReso(userId, userId, userId, null, null);
    }
}
