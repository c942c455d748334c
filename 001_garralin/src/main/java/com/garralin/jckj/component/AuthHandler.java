package com.garralin.jckj.component;

import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.util.SaResult;

import com.garralin.jckj.service.BusinessFactory;
import com.garralin.po.Qrcode;
import com.garralin.po.SmsCode;
import com.garralin.po.User;

import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;

/**
 * 登陆工具类
 */
@Component
public class AuthHandler {


    @Resource
    private BusinessFactory businessFactory;

    @Resource
    private CacheHandler cacheHandler;

    public SaResult doLoginByPhonePwd(String phone, String pwd, String deviceType) {
        User user = businessFactory.findUserByPhone(phone);
        if (user == null) {
            return SaResult.error("用户不存在！");
        }
        boolean validPwd = businessFactory.isPwdValid(user, pwd);
        if (validPwd) {
            return loginByUser(user, deviceType);
        }
        return SaResult.error("密码错误！");
    }

    @NotNull
    private SaResult loginByUser(User user, String deviceType) {

        StpUtil.login(user.getId(), deviceType);

        return SaResult.data(StpUtil.getTokenInfo());
    }

    public SaResult doLoginByUserNamePwd(String username, String pwd, String deviceType) {
        User user = businessFactory.findUserByName(username);
        if (user != null) {
            boolean validPwd = businessFactory.isPwdValid(user, pwd);
            if (validPwd) {
                return loginByUser(user, deviceType);
            }
            return SaResult.error("密码错误！");
        }
        return SaResult.error("用户不存在！");
    }


    public SaResult doLoginBySmsCode(String phone, String verifyCode, String deviceType) {
        SmsCode sc = cacheHandler.get(SmsCode.class, phone);
        if (sc == null) {
            return SaResult.error("验证码已过期！");
        }
        if (!verifyCode.equals(sc.getSmsCode())) {
            return SaResult.error("验证码不正确！");
        }
        User user = businessFactory.findUserByPhone(phone);
        if (user == null) {
            return SaResult.error("用户不存在！");
        }

        return loginByUser(user, deviceType);
    }

    public SaResult doLoginByQrcode(String uid, String deviceType) {
        Qrcode qrcode = cacheHandler.get(Qrcode.class, uid);
        if (qrcode == null) {
            return SaResult.error("二维码已过期！");
        }
        if (qrcode.getStatus() != Qrcode.Status.confirm) {
            return SaResult.error("二维码异常！");
        }
        // 二维码只可登录一次
        cacheHandler.delete(Qrcode.class, uid);
        Object loginId = qrcode.getLoginId();
        User user = businessFactory.findUserById(String.valueOf(loginId));
        if (user == null) {
            return SaResult.error("用户不存在！");
        }
        return loginByUser(user, deviceType);
    }
}
