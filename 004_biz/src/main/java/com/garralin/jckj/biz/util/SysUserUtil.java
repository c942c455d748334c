/*
 * Enriches SysUser objects with their user type, roles, organizations and regions, and builds the
 * SsoUser used for a login. wrapperUserCatalogs sets user types for the whole list with one batch
 * query, and both wrapperUsers and convertToSsoUser run it first. Roles, organizations and regions
 * are then read per user through their mappers. The mappers are fetched from the Spring context on
 * every call, so these static methods work only after the context has started.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysRole;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserCatalog;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysRegionMapper;
import com.garralin.jckj.biz.mapper.SysRoleMapper;
import com.garralin.jckj.biz.mapper.SysUserCatalogMapper;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SysUserUtil {

    /**
     * 填充用户类型、角色、组织和行政区（及角色名、组织名）
     */
    public static void wrapperUsers(List<SysUser> users) {
        // Runs before the loop so that catalogs come from one batch query rather than one query
        // per user.
        wrapperUserCatalogs(users);
        SysRoleMapper sysRoleMapper = SpringUtils.getBean(SysRoleMapper.class);
        SysOrganizationMapper sysOrganizationMapper = SpringUtils.getBean(SysOrganizationMapper.class);
        SysRegionMapper sysRegionMapper = SpringUtils.getBean(SysRegionMapper.class);
        for (SysUser user : users) {
            // Null entries are skipped here and in wrapperUserCatalogs, so a list containing nulls
            // does not fail.
            if (user == null) {
                continue;
            }
            user.setRoles(sysRoleMapper.queryUserRoles(user.getId()));
            // Names follow the order in which the mapper returns roles; organization names are
            // built the same way.
            user.setRoleNames(user.getRoles().stream().map(SysRole::getName).collect(Collectors.toList()));
            user.setOrganizations(sysOrganizationMapper.queryUserOrgs(user.getId()));
            user.setOrgNames(user.getOrganizations().stream().map(SysOrganization::getName).collect(Collectors.toList()));
            user.setRegions(sysRegionMapper.queryUserRegions(user.getId()));
        }
    }

    /**
     * 按 sys_user_catalog 填充用户类型；没有记录的用户保持默认的普通用户，有多条时取权限最高的一条
     */
    public static void wrapperUserCatalogs(List<SysUser> users) {
        // Users without an ID are left out; if none remain, no query is made and every catalog
        // stays as it was.
        List<String> userIds = users.stream().filter(u -> u != null && StrUtil.isNotBlank(u.getId())).map(SysUser::getId).collect(Collectors.toList());
        if (userIds.isEmpty()) {
            return;
        }
        Map<String, Integer> catalogs = new HashMap<>();
        // When a user has several rows, the row with the lower RoleLevelEnum level wins: catalog 2
        // (bizAdmin, level 3) beats 3 (commonUser, level 4), and unknown values count as guest,
        // level 5.
        SpringUtils.getBean(SysUserCatalogMapper.class).selectList(Wrappers.lambdaQuery(SysUserCatalog.class).in(SysUserCatalog::getUserid, userIds))
                .forEach(c -> catalogs.merge(c.getUserid(), c.getUserCatalog(), (a, b) ->
                        RoleLevelEnum.getEnumByValue(a).getLevel() <= RoleLevelEnum.getEnumByValue(b).getLevel() ? a : b));
        // Users with no catalog row keep their current value.
        users.stream().filter(u -> u != null && catalogs.containsKey(u.getId())).forEach(u -> u.setCatalog(catalogs.get(u.getId())));
    }

    /**
     * 转为登录用户：ID、账号、姓名、用户类型，以及所属行政区的代码和名称（逗号分隔）
     */
    public static SsoUser convertToSsoUser(SysUser user) {
        // Sets the catalog on the passed user object itself, before it is copied below.
        wrapperUserCatalogs(Collections.singletonList(user));
        List<SysRegion> regions = SpringUtils.getBean(SysRegionMapper.class).queryUserRegions(user.getId());
        SsoUser ssoUser = new SsoUser();
        ssoUser.setId(user.getId());
        // id and userid both carry the user ID.
        ssoUser.setUserid(user.getId());
        ssoUser.setUserName(user.getAname());
        ssoUser.setLoginName(user.getName());
        // Codes and names are joined in the same region order, so the n-th code belongs to the
        // n-th name; a user with no regions gets empty strings.
        ssoUser.setRegionCode(regions.stream().map(SysRegion::getCode).collect(Collectors.joining(",")));
        ssoUser.setRegionName(regions.stream().map(SysRegion::getName).collect(Collectors.joining(",")));
        ssoUser.setUserCatalog(user.getCatalog());
        return ssoUser;
    }
}
