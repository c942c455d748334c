/*
 * Resolves the tenant of the current request and derives its organization scope, its region scope
 * and the caller's admin status. Every other method starts from getTenantId, which reads the
 * access_tenant header, then the parameter of the same name, and falls back to
 * TenantConstants.AdminTenantId. getTenant loads the tenant row plus four bound lists through
 * separate services. getTenantOrgIds and getTenantRegionIds call getTenant again on each use, so
 * every call repeats those queries.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.constants.TenantConstants;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.service.dev.unity.IUnityOrganizationService;
import com.garralin.jckj.biz.service.sys.SysRegionService;
import com.garralin.jckj.biz.service.sys.SysTenantService;
import com.garralin.jckj.biz.service.sys.SysTenantSystemService;
import com.garralin.jckj.biz.service.sys.SysUserTenantService;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.HttpServletUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求的租户。租户ID由请求头 access_tenant（或同名参数）给出，未给出时为超级租户 "0"。
 * 服务从Spring上下文中按次获取。
 */
public class TenantUtil {

    /**
     * The same name is used for both the header and the request parameter.
     */
    public static final String TENANT_HEADER = "access_tenant";

    /**
     * 当前租户ID
     */
    public static String getTenantId() {
        HttpServletRequest request = HttpServletUtil.getRequest();
        // When no request is bound to the thread, there is no header and the admin tenant ID is
        // returned.
        String tenantId = request == null ? null : request.getHeader(TENANT_HEADER);
        // The header wins over the parameter, which is read only when the header is blank.
        if (StrUtil.isBlank(tenantId) && request != null) {
            tenantId = request.getParameter(TENANT_HEADER);
        }
        return StrUtil.isBlank(tenantId) ? TenantConstants.AdminTenantId : tenantId;
    }

    /**
     * 当前租户，带其用户、组织、行政区和系统。库中没有该租户时只带ID，各列表为空。
     */
    public static SysTenant getTenant() {
        String tenantId = getTenantId();
        SysTenantService sysTenantService = SpringUtils.getBean(SysTenantService.class);
        SysTenant sysTenant = sysTenantService.getById(tenantId);
        // An unknown ID still yields a tenant object carrying that ID, so this method never
        // returns null.
        if (sysTenant == null) {
            sysTenant = new SysTenant();
            sysTenant.setId(tenantId);
        }
        // Users and systems come from the binding services, while organizations and regions come
        // from the tenant service.
        sysTenant.setUsers(SpringUtils.getBean(SysUserTenantService.class).queryBindUsers(tenantId));
        sysTenant.setOrganizations(sysTenantService.queryOrganizations(tenantId));
        sysTenant.setRegions(sysTenantService.queryRegions(tenantId));
        sysTenant.setSystems(SpringUtils.getBean(SysTenantSystemService.class).queryBindSystems(tenantId));
        return sysTenant;
    }

    /**
     * 当前租户的组织（包含子组织）
     */
    public static List<String> getTenantOrgIds() {
        IUnityOrganizationService organizationService = SpringUtils.getBean(IUnityOrganizationService.class);
        List<String> orgIds = new ArrayList<>();
        // Each bound organization is expanded through queryAllChildOrg, and the results are
        // appended without de-duplication, so overlapping bindings can repeat IDs.
        for (SysOrganization org : getTenant().getOrganizations()) {
            orgIds.addAll(organizationService.queryAllChildOrg(org.getId()).stream().map(SysOrganization::getId).collect(Collectors.toList()));
        }
        return orgIds;
    }

    /**
     * 当前租户的行政区（包含下级区）
     */
    public static List<String> getTenantRegionIds() {
        SysRegionService sysRegionService = SpringUtils.getBean(SysRegionService.class);
        List<String> regionIds = new ArrayList<>();
        for (SysRegion region : getTenant().getRegions()) {
            // Each bound region is expanded in the same way through queryRegionListById, also
            // without de-duplication.
            regionIds.addAll(sysRegionService.queryRegionListById(region.getId()).stream().map(SysRegion::getId).collect(Collectors.toList()));
        }
        return regionIds;
    }

    /**
     * 当前租户是否为超级租户 "0"
     */
    public static boolean isSuperTenant() {
        // The constant is on the left of equals, and getTenantId never returns null anyway.
        return TenantConstants.AdminTenantId.equals(getTenantId());
    }

    /**
     * 当前用户是否为当前租户的管理员
     */
    public static boolean isTenantAdmin() {
        String userId = CommonLoginUserUtil.getUserId();
        // With no logged-in user the result is false, and the binding service is not queried.
        return StrUtil.isNotBlank(userId) && SpringUtils.getBean(SysUserTenantService.class).checkTenantAdmin(getTenantId(), userId);
    }
}
