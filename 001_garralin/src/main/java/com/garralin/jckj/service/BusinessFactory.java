/*
 * Keeps the Sa-Token SSO server's client registry in step with applications and passes user,
 * tenant, organization and menu lookups through to the BusinessService bean. addClient builds a
 * client entry from an App's id, secret and backend URL and registers it on the global server
 * config. removeClient drops the entry by the same app id, so an app is added and removed under
 * one key. Every other method returns what BusinessService returns, unchanged.
 */
package com.garralin.jckj.service;

import cn.dev33.satoken.sso.SaSsoManager;
import cn.dev33.satoken.sso.config.SaSsoClientModel;
import cn.dev33.satoken.sso.config.SaSsoServerConfig;
import cn.hutool.log.StaticLog;

import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.po.App;
import com.garralin.po.Menu;
import com.garralin.po.Tenant;
import com.garralin.po.User;
import com.garralin.po.UserTenant;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 业务工厂
 *
 */
@Component
public class BusinessFactory {
    @Resource
    private BusinessService businessService;

    //移除app
    public void removeClient(App app){
        // Removes the entry directly from the clients map of the shared server config, keyed by
        // app id.
        SaSsoManager.getServerConfig().getClients().remove(app.getAppId());
        StaticLog.info("sso-server移除client : "+app.getAppId());
    }
    //添加应用
    public void addClient(App app ){
        SaSsoServerConfig serverConfig = SaSsoManager.getServerConfig();
        SaSsoClientModel clientModel = new SaSsoClientModel();
        clientModel.setClient(app.getAppId());
        // The allowed addresses for this client come from the app's backend URL through LoginUtil.
        clientModel.setAllow(LoginUtil.allowUrls(app.getBackendUrl()));
        clientModel.setIsPush(false);
        clientModel.setSecretKey(app.getAppSecret());
        StaticLog.info("sso-server添加client : "+app.getAppId());
        serverConfig.addClient(clientModel);
    }

    // 获取所有开放的应用
    public List<App> listApp(){
        return businessService.listApp();
    }

    // 通过用户名获取用户对象
    public User findUserByName(String name) {
        return businessService.findByUsername(name);
    }

    public String getPwd(User user) {
        return businessService.getPwd(user);
    }

    public User findUserById(String id) {
        return businessService.findUserById(id);
    }

    public int insertUser(User user) {
        return businessService.insertUser(user);
    }

    public List<Tenant> findTenantByClient(String client) {
        return businessService.findTenantByClient(client);
    }

    public List<UserTenant> findUserTenantByUserId(String userId) {
        return businessService.findUserTenantByUserId(userId);
    }

    public List<Tenant> findTenantByOrgIds(List<String> orgIds) {
        return businessService.findTenantByOrgIds(orgIds);
    }

    public List<String> getOrgIdPath(String userId) {
        return businessService.getOrgIdPath(userId);
    }

    /**
     * Delegates the password check; in JckjService it is an exact string match against the stored
     * password.
     */
    public boolean isPwdValid(User user, String pwd) {
        return businessService.isPwdValid(user, pwd);
    }

    public User findUserByPhone(String phone) {
        return businessService.findUserByPhone(phone);
    }

    public List<Menu> listMenus(String client, String loginId, String tenantId) {
        return businessService.listMenus(client, loginId, tenantId);
    }
}
