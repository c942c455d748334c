package com.garralin.landteam.platform.business.res3.api.orguser.reso;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the business resource SDK's user in one organization and region.
 */
@Data
@AllArgsConstructor
public class BusUserDetailReso {

    private String midUserId;

    private String userName;

    private String realName;

    private String phone;

    private String email;

    private String orgId;

    private String regionCode;
}
