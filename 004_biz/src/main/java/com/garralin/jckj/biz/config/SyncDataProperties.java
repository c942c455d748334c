/*
 * Holds settings bound from properties under the jckj prefix: entity lists for sync and integrity
 * filtering, integrity-check service settings, business-management range flags, tenant space
 * creation and login-summary options. Each field has a default that applies when its property is
 * not set. Lombok generates the getters and setters, except getExcludedUserPage. That getter may
 * merge in the key of each application returned by SsoAppServiceImpl.
 */
package com.garralin.jckj.biz.config;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.entity.SysOplog;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserOrganization;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.service.login.impl.SsoAppServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.assertj.core.util.Lists;
import org.assertj.core.util.Maps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 同步数据配置属性
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "jckj")
public class SyncDataProperties {
    private static final Logger log = LoggerFactory.getLogger(SyncDataProperties.class);

    /**
     * 实体过滤配置
     */
    private List<Class<?>> syncDataFilterClasses = Arrays.asList(SysUser.class,
            SysUserSecurity.class, SysOrganization.class, SysUserOrganization.class);

    /**
     * 是否启用数据完整性校验功能
     */
    private boolean completeEncryptEnable = false;
    /**
     * These three have no default, so each stays null unless it is set under the jckj prefix.
     */
    private String completeEncryptServer;
    private String completeEncryptAppId;
    private String completeEncryptSecretKey;
    /**
     * 数据字段自定义标签
     */
    private String completeEncryptKeyLabel;

    /**
     * 实体过滤配置
     */
    private List<Class<?>> completeFilterClasses = Arrays.asList(SysUser.class, SysOplog.class);

    /**
     * 指定实体类与字段的完整性校验规则
     * Map<String, List<String>> key为实体类名称，value为字段名称
     */
    private Map<String, List<String>> completeClassFieldConfig =
            Maps.newHashMap("SysUser", Lists.newArrayList("id", "name"));

    /**
     * 隐藏租户管理员角色
     */
    private Boolean hiddenTenantAdminRole = false;

    /**
     * 用户登录日志汇总开关
     */
    private Boolean userLoginSummaryEnable = false;

    /**
     * 用户登录日志汇总时间间隔
     */
    private Integer userLoginSummaryInterval = 5;

    /**
     * 电话号码是否必填
     */
    private boolean telIsRequiredField = false;

    /**
     * 是否启用业务管理授权范围扩展
     */
    private boolean bizManageRangeExtend = false;
    /**
     * These range flags have no description here; their defaults are used unless the jckj prefix
     * overrides them.
     */
    private boolean bizManageAppOnlyRole = true;
    private boolean bizManageUserWithRole = false;
    private boolean bizManageMenuOnlyRole = true;
    private boolean bizManageMonitorOnlyRange = false;
    /**
     * 分页排除的用户集合
     */
    private List<String> excludedUserPage = Lists.newArrayList("1");

    private boolean todayLoginLogWhenUp = true;

    /**
     * 是否开启手动的租户资源隔离
     */
    private boolean manualResourceIsolation = false;

    /**
     * 是否新增租户时自动创建空间
     */
    private boolean autoCreateTenantSpace = true;
    /**
     * 是否忽略创建空间结果
     */
    private boolean ignoreTenantSpaceResult = true;
    /**
     * 是否隐藏应用管理员用户
     */
    private boolean hiddenAppAdminUser = true;

    /**
     * 分页排除的用户集合，隐藏应用管理员用户时追加各应用的key
     */
    public List<String> getExcludedUserPage() {
        // A copy of the configured list takes the app keys below, so concurrent calls never change
        // the shared field.
        List<String> result = ObjectUtil.isEmpty(excludedUserPage) ? new ArrayList<>() : new ArrayList<>(excludedUserPage);
        // Hiding is on by default, so each call normally reads the full application list through
        // the service.
        if(hiddenAppAdminUser){//隐藏应用管理员用户
            // The service comes from the Spring context when the getter runs, not when the
            // properties are bound, so the getter needs that context to be available.
            SsoAppServiceImpl appService = SpringUtils.getBean(SsoAppServiceImpl.class);
            List<SysApp> list = appService.list();
            if (ObjectUtil.isNotEmpty(list)) {
                // For example, with a configured list of "1" and apps keyed "a" and "1", the
                // result is "1" then "a". Configured entries come first, then new keys in the
                // order the service returns them.
                list.forEach(e -> {
                    // A key already configured is not added twice.
                    if (!result.contains(e.getKey())) {
                        result.add(e.getKey());
                    }
                });
            }
        }
        // A new list on every call; the configured list itself is left unchanged.
        return result;
    }
}
