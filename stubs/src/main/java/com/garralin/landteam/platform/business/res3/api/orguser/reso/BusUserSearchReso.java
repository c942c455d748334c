package com.garralin.landteam.platform.business.res3.api.orguser.reso;

import lombok.Data;

/**
 * Stand-in for the business resource SDK's user search: by user name or real name (parts match).
 */
@Data
public class BusUserSearchReso {

    private String userName;

    private String realName;
}
