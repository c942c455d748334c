/*
 * Looks up the business-management record of the user in the current SSO login context, then turns
 * it into ids of that record, its managed organizations, regions or roles. Each method fetches the
 * service beans from Spring and repeats the lookup on its own, so calls share no state and may run
 * in any order. A blank login user id or a missing record ends the lookup early: null for the
 * single-value methods and a new empty list for the list methods.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BizManageUtil {

    /**
     * Returns null for a blank user id; otherwise whatever queryByUserId returns for that id,
     * which may be null.
     */
    public static SysBizManage getBizManage(){
        String userId = CommonLoginUserUtil.getUserId();
        if(StrUtil.isBlank(userId)){
            return null;
        }
        SysBizManageService sysBizManageService = SpringUtils.getBean(SysBizManageService.class);

        return sysBizManageService.queryByUserId(userId);

    }

    /**
     * Null when the user id is blank or no record exists for it, otherwise the record's id.
     */
    public static String getBizManageId(){
        String userId = CommonLoginUserUtil.getUserId();
        if(StrUtil.isBlank(userId)){
            return null;
        }
        SysBizManageService sysBizManageService = SpringUtils.getBean(SysBizManageService.class);

        SysBizManage sysBizManage = sysBizManageService.queryByUserId(userId);

        if(sysBizManage == null){
            return null;
        }

        return sysBizManage.getId();
    }


    /**
     * 获取用户管理的单位（包含子单位）
     */
    public static List<String> getBizManageOrgIds(){
        String userId = CommonLoginUserUtil.getUserId();
        if(StrUtil.isBlank(userId)){
            return new ArrayList<>();
        }
        SysBizManageService sysBizManageService = SpringUtils.getBean(SysBizManageService.class);

        SysBizManage sysBizManage = sysBizManageService.queryByUserId(userId);

        if(sysBizManage == null){
            return new ArrayList<>();
        }
        IUnityOrganizationService organizationService= SpringUtils.getBean(IUnityOrganizationService.class);

        List<String> orgs = new ArrayList<>();
        // Each managed organization is expanded through queryAllChildOrg, and the results are
        // appended in the order of the managed list. Nothing removes duplicates: if organizations
        // A and its child B are both managed, B's subtree ids can appear twice.
        List<String> manageOrgs = sysBizManage.getOrganizations().stream().map(SysOrganization::getId).collect(Collectors.toList());
        for (String orgId : manageOrgs) {
            orgs.addAll(organizationService.queryAllChildOrg(orgId).stream().map(SysOrganization::getId).collect(Collectors.toList()));
        }

        return orgs;
    }

    /**
     * 获取用户管理的地区（包含子区）
     */
    public static List<String> getBizManageRegionIds(){
        String userId = CommonLoginUserUtil.getUserId();
        if(StrUtil.isBlank(userId)){
            return new ArrayList<>();
        }
        SysRegionService sysRegionService = SpringUtils.getBean(SysRegionService.class);
        SysBizManageService sysBizManageService = SpringUtils.getBean(SysBizManageService.class);

        SysBizManage sysBizManage = sysBizManageService.queryByUserId(userId);

        if(sysBizManage == null){
            return new ArrayList<>();
        }

        List<String> regions = new ArrayList<>();
        // Same expansion as for organizations, using queryRegionListById per managed region;
        // overlapping regions leave duplicate ids in the list.
        List<String> manageRegions = sysBizManage.getRegions().stream().map(SysRegion::getId).collect(Collectors.toList());
        for (String regionId : manageRegions) {
            regions.addAll(sysRegionService.queryRegionListById(regionId).stream().map(SysRegion::getId).collect(Collectors.toList()));
        }

        return regions;
    }

    /**
     * 获取用户管理的角色
     */
    public static List<String> getBizManageRoleIds(){
        String userId = CommonLoginUserUtil.getUserId();
        if(StrUtil.isBlank(userId)){
            return new ArrayList<>();
        }
        SysBizManageService sysBizManageService = SpringUtils.getBean(SysBizManageService.class);

        SysBizManage sysBizManage = sysBizManageService.queryByUserId(userId);

        if(sysBizManage == null){
            return new ArrayList<>();
        }

        // Roles are returned as the record lists them, with no expansion to other roles and no
        // duplicate removal.
        return sysBizManage.getSysRoles().stream().map(SysRole::getId).collect(Collectors.toList());
    }

}
