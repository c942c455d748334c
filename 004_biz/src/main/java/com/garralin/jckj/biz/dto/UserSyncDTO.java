/*
 * Bundles user rows with organization rows and the user-organization, user-region and user-role
 * link rows into one object that can be passed as a unit.
 */
package com.garralin.jckj.biz.dto;

import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserRegion;
import com.garralin.jckj.biz.entity.SysUserRole;
import lombok.Data;

import java.util.List;

@Data
public class UserSyncDTO {

    /**
     * Each list stays null until its Lombok-generated setter is called.
     */
    private List<SysUser> users;
    private List<SysOrganization> orgs;
    private List<SysUserOrganization> userOrgs;
    private List<SysUserRegion> userRegions;
    private List<SysUserRole> userRoles;

}
