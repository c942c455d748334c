package com.garralin.landteam.platform.business.res3.api.bususer.reso;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the business resource SDK's user.
 */
@Data
@AllArgsConstructor
public class BusUserInfoReso {

    private String midUserId;

    private String userName;

    private String realName;

    private String phone;

    private String email;
}
