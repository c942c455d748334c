/*
 * Carries a list of SSO users plus all, online and offline counts, each defaulting to zero.
 */
package com.garralin.jckj.biz.dto;

import com.garralin.sso.client.rpc.SsoUser;
import lombok.Data;

import java.util.List;

@Data
public class UserOnlineStatDTO {

    private List<SsoUser> users;

    private int all = 0;

    private int online = 0;

    private int offline = 0;

}
