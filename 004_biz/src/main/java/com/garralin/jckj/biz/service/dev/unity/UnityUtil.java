/*
 * Finds, among Spring beans of an IUserType subtype other than the wrapper whose user type is
 * "unity", the one whose getUserSystem matches a code. Nothing is cached: each call rereads the
 * request, the login user, the configuration and the bean list, so the choice can change between
 * requests. The fallbacks end in the local implementation, and getService returns null if even
 * that bean is missing.
 */
package com.garralin.jckj.biz.service.dev.unity;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.config.UserSystemConfig;
import com.garralin.jckj.biz.entity.UserSystem;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.service.dev.base.IUserType;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.client.util.HttpServletUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户体系服务选择工具：每次调用时按当前用户体系选取扩展service实现
 */
public class UnityUtil {

    /**
     * 获取所有扩展service的实现（不含统一包装service）
     */
    public static <T extends IUserType> List<T> getServices(Class<T> type) {
        return SpringUtils.getBeansOfType(type).stream()
                .filter(f -> !"unity".equals(f.getUserType()))
                .collect(Collectors.toList());
    }

    /**
     * 获取当前用户体系的实现，当前用户体系没有实现时使用本地实现
     */
    public static <T extends IUserType> T getService(Class<T> type) {
        T service = getService(type, getUserSystem());
        return service != null ? service : getLocalService(type);
    }

    /**
     * 获取指定用户体系的实现，没有时返回null
     */
    public static <T extends IUserType> T getService(Class<T> type, String userSystem) {
        // When several beans match, the first in the order Spring returns them wins; an unknown
        // code gives null.
        return getServices(type).stream()
                .filter(f -> f.getUserSystem().equals(userSystem))
                .findFirst().orElse(null);
    }

    /**
     * 获取默认用户体系（配置的第一个）的实现，没有时使用本地实现
     */
    public static <T extends IUserType> T getDefaultService(Class<T> type) {
        T service = getService(type, getDefaultUserSystem());
        return service != null ? service : getLocalService(type);
    }

    /**
     * 获取本地用户体系的实现
     */
    public static <T extends IUserType> T getLocalService(Class<T> type) {
        return getService(type, UserSysEnum.JCKJ.value);
    }

    /**
     * 当前用户体系：请求参数userSys，其次登录用户的来源，最后默认用户体系
     */
    public static String getUserSystem() {
        String userSystem = null;
        HttpServletRequest request = HttpServletUtil.getRequest();
        // When no request is available, neither the parameter nor the login user is read, and the
        // default applies.
        if (request != null) {
            userSystem = request.getParameter("userSys");
            if (StrUtil.isBlank(userSystem)) {
                SsoUser user = CommonLoginUserUtil.getUser();
                userSystem = user == null ? null : user.getSource();
            }
        }
        return StrUtil.isBlank(userSystem) ? getDefaultUserSystem() : userSystem;
    }

    /**
     * 默认用户体系：配置的第一个用户体系
     */
    public static String getDefaultUserSystem() {
        List<UserSystem> userSystems = SpringUtils.getBean(UserSystemConfig.class).getUserSystem();
        // Empty or missing configuration falls back to the local JCKJ code; otherwise list order
        // decides, so reordering the configuration changes the default.
        return userSystems == null || userSystems.isEmpty() ? UserSysEnum.JCKJ.value : userSystems.get(0).getCode();
    }
}
