/*
 * Declares the data lookups the login and SSO flows need: apps; users by name, id or phone;
 * tenants by app, user or organization; password check and retrieval; menus; and a user's
 * organization id paths. JckjService implements it over relational tables.
 */
package com.garralin.jckj.service;

import com.garralin.po.App;
import com.garralin.po.Menu;
import com.garralin.po.Tenant;
import com.garralin.po.User;
import com.garralin.po.UserTenant;

import java.util.List;

/**
 * 业务相关
 *
 */
public interface BusinessService {

    /**
     * 查找系统应用配置
     */
    List<App> listApp();

    /**
     * 通过用户名获取用户对象
     */
    User findByUsername(String username);

    User findUserById(String id);

    int insertUser(User user);

    /**
     * 获取应用拥有的所有租户
     */
    List<Tenant> findTenantByClient(String client);

    List<UserTenant> findUserTenantByUserId(String userId);

    boolean isPwdValid(User user, String pwd);

    String getPwd(User user);

    User findUserByPhone(String phone);

    /**
     * tenantId may be null; JckjService then returns only the menus granted for the client.
     */
    List<Menu> listMenus(String client, String loginId, String tenantId);

    List<String> getOrgIdPath(String userId);

    List<Tenant> findTenantByOrgIds(List<String> orgIds);
}
