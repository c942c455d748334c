/*
 * Backs the single sign-on server's user-facing operations. Logins are handed to the Sa-Token SSO
 * login strategy, user records are synced into storage, and a login id is resolved to a user with
 * the password cleared. It also works out which tenants a user may enter for the requesting
 * client. SMS codes and QR-code login states are kept through cacheHandler, keyed by phone or by
 * QR uid. A QR login runs in order: getQrCode with no uid creates a code, updateQrcode moves it
 * through its states, and getQrCode with that uid lets the caller poll the current state.
 */
package com.garralin.jckj.service;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.sso.message.SaSsoMessage;
import cn.dev33.satoken.sso.processor.SaSsoServerProcessor;
import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.StaticLog;

import com.garralin.jckj.component.CacheHandler;
import com.garralin.jckj.util.SmsUtil;
import com.garralin.po.Qrcode;
import com.garralin.po.SmsCode;
import com.garralin.po.Tenant;
import com.garralin.po.User;
import com.garralin.po.UserTenant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

@Service
public class SsoService {

    @Resource
    private BusinessFactory businessFactory;

    @Resource
    private CacheHandler cacheHandler;

    /**
     * rest 登录
     */
    public SaResult restLogin(SaSsoMessage message) {
        // Credentials go straight to the server's configured doLoginHandle strategy, and its
        // return value is cast to SaResult.
        String username = message.getString("username");
        String password = message.getString("password");

        // 校验账号密码
        return (SaResult) SaSsoServerProcessor.instance.ssoServerTemplate.strategy.doLoginHandle.apply(username, password);
    }

    /**
     * 保存用户信息
     *
     * @param data {id: "", username: "", password: "", ....}
     */
    public SaResult saveUser(Object data) {
        // The payload is parsed into JSON first, so either a map-like object or a JSON string can
        // be bound to User.
        JSONObject userJson = JSONUtil.parseObj(data);
        User user = JSONUtil.toBean(userJson, User.class);

        User userById = businessFactory.findUserById(user.getId());
        // An id that already exists is logged and skipped, yet the call still reports success, so
        // repeated syncs are harmless.
        if (userById != null) {
            StaticLog.warn("用户已存在, 跳过同步 : " + userById.getUsername());
        } else {
            // 保存用户
            int count = businessFactory.insertUser(user);
            // A non-positive affected-row count is the only failure signal checked here.
            if (count <= 0) {
                return SaResult.error("保存用户失败 : " + user.getId());
            }
        }

        return SaResult.ok("保存用户成功");
    }

    /**
     * 获得登录id
     *
     * @param token "xxx-xxx-xxx"
     * @return 登录id
     */
    public Object getLoginId(String token) {
        Object loginId;
        // A non-empty token is resolved through Sa-Token's token lookup. Otherwise the login id of
        // the current request's session is read, which Sa-Token rejects when no one is logged in.
        if (StrUtil.isNotEmpty(token)) {
            // 1、解析token，返回会话id
            loginId = StpUtil.getLoginIdByToken(token);
        } else {
            // 2、直接获取登录id
            loginId = StpUtil.getLoginId();
        }
        return loginId;
    }

    @NotNull
    public User getSsoUser(Object loginId) {
        // 1、查询用户
        User user = businessFactory.findUserById(String.valueOf(loginId));
        // The user is checked before the password is cleared, so a missing id fails with
        // IllegalArgumentException rather than a NullPointerException.
        Assert.notNull(user, "用户不存在 : " + loginId);

        // 2、脱敏
        user.setPassword(null);

        return user;
    }

    @NotNull
    public List<Tenant> getTenants(Object loginId, Object isAdmin) {
        // The client comes from the current request's parameters, so this method only works inside
        // a Sa-Token request context.
        String client = SaHolder.getRequest().getParam("client");
        Assert.notEmpty(client, "client信息为空");

        // 0. 根据应用查询租户列表
        List<Tenant> clientTenants = businessFactory.findTenantByClient(client);
        if (clientTenants.isEmpty()) {
            return Collections.emptyList();
        }
        // 1. 如果loginId为空, 不需要判断权限
        if (ObjectUtil.isEmpty(loginId)) {
            return clientTenants;
        }

        // 2. 根据用户id查询租户列表
        List<UserTenant> userTenants = businessFactory.findUserTenantByUserId(String.valueOf(loginId));
        List<String> orgIdPath = businessFactory.getOrgIdPath(String.valueOf(loginId));
        // A user with neither direct tenant links nor organisation paths gets nothing, even if the
        // client has tenants.
        if (userTenants.isEmpty() && orgIdPath.isEmpty()) {
            return Collections.emptyList();
        }
        // 3. 查询应用租户中拥有权限的租户信息
        Set<String> tenantIds = userTenants.stream().map(UserTenant::getTenantId).collect(Collectors.toSet());
        // Only the client's tenants that the user is linked to directly are kept. For example,
        // with client tenants A, B and C and a user link to B, tenants is {B}.
        Set<Tenant> tenants = clientTenants.stream().filter(tenant -> tenantIds.contains(tenant.getId())).collect(Collectors.toSet());

        // 4、 如果是管理员, 只返回用户关联的租户信息
        if (isAdmin != null && BooleanUtil.toBoolean(String.valueOf(isAdmin))) {
            return new ArrayList<>(tenants);
        }

        // 5、本机机构以及上级机构的租户列表
        Set<String> orgIds = new HashSet<>();
        for (String path : orgIdPath) {
            // Each path is split on "->" with parts trimmed and empty parts dropped. For example,
            // "1->2->3" and "1->4" give org ids {1, 2, 3, 4}, covering the user's own organisation
            // and every ancestor on each path.
            orgIds.addAll(StrUtil.split(path, "->", true, true));
        }
        // The lookup is skipped when no ids were parsed, so it is never called with an empty list.
        if (!orgIds.isEmpty()){
            tenants.addAll(businessFactory.findTenantByOrgIds(new ArrayList<>(orgIds)));
        }

        return new ArrayList<>(tenants);
    }

    /**
     * The SMS is sent before the code is cached. If sending throws, nothing is stored and the
     * phone may retry at once. Otherwise the cached entry blocks another send for one minute.
     */
    public void sendSmsCode(String phone) {
        // 1、60 秒内有发送过
        Assert.state(!cacheHandler.exist(SmsCode.class, phone), "发送频率过高");
        // 2、发送短信
        String smsCode = SmsUtil.sendVerifyCode(phone);

        // 3、缓存短信信息
        SmsCode smsCodeObj = SmsCode.builder().phone(phone).createTime(System.currentTimeMillis()).smsCode(smsCode).build();
        cacheHandler.save(SmsCode.class, smsCodeObj, smsCodeObj.getPhone(), Duration.ofMinutes(1));
    }

    public Qrcode getQrCode(String uid) {
        // An empty uid means the caller wants a new code. It starts in ready state and is cached
        // for five minutes under its uid.
        if (StrUtil.isEmpty(uid)) {
            // 1、生成二维码
            Qrcode qrcode = Qrcode.newInstance();
            // 2、缓存二维码
            cacheHandler.save(Qrcode.class, qrcode, qrcode.getUid(), Duration.ofMinutes(5));
            return qrcode;
        }

        // 获取二维码状态
        Qrcode qrcode = cacheHandler.get(Qrcode.class, uid);
        // A uid with no cache entry, whether expired or never issued, is answered with an
        // invalid-status object that is not cached.
        if (qrcode == null) {
            qrcode = Qrcode.timeout(uid);
        }

        return qrcode;
    }

    /**
     * 校验用户是否存在
     */
    public void checkUser(String phone) {
        User user = businessFactory.findUserByPhone(phone);
        Assert.notNull(user, "手机号对应用户不存在");
    }

    /**
     * 设置二维码状态
     *
     * @param uid     二维码id
     * @param status  状态
     * @param loginId 登录id
     */
    public void updateQrcode(String uid, String status, Object loginId) {
        // 1、从缓存获取对象
        Qrcode qrcode = cacheHandler.get(Qrcode.class, uid);
        // Updates fail once the cache entry has gone, so the states can only advance while the
        // code is live.
        Assert.notNull(qrcode, "二维码已过期");

        // 2、解析状态并修改对象状态
        if (status.equals(Qrcode.Status.scanned.name())) {
            qrcode.scanned();
        } else if (status.equals(Qrcode.Status.confirm.name())) {
            qrcode.confirmed(loginId);
        } else if (status.equals(Qrcode.Status.cancel.name())) {
            qrcode.cancel();
        } else {
            throw new RuntimeException("参数有误 : " + status);
        }

        // 3、更新缓存, 有效期1分钟
        cacheHandler.save(Qrcode.class, qrcode, qrcode.getUid(), Duration.ofMinutes(1));
    }
}
