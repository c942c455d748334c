/*
 * Authenticates local users and logs them out, returning failures as error Results rather than
 * exceptions. A phone number routes login to the SMS-code check; otherwise a graphic captcha may
 * be checked and the name/password path runs. That path consults the lock service before and after
 * the password check. Both paths refuse accounts whose status is set and not OK, and both build
 * the SSO user through convertToSsoUser. Logout drops the SSO ticket and token state for a token
 * and invalidates the HTTP session.
 */
package com.garralin.jckj.biz.local.service;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.enums.UserStatusEnum;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.dev.base.ILoginService;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.jckj.biz.service.login.ISmsCaptchaService;
import com.garralin.jckj.biz.service.sys.SysUserLockService;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.jckj.biz.util.SysUserUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 本地用户体系登录：账号密码（图形验证码）、短信验证码登录、登出
 */
@Service
public class LocalLoginServiceImpl implements ILoginService {

    @Autowired
    private SysUserMapper sysUserMapper;

    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;

    @Autowired
    private LocalUserTelServiceImpl localUserTelService;

    @Autowired
    private SysUserLockService sysUserLockService;

    @Autowired
    private ICaptchaService captchaService;

    @Autowired
    private PasswordUtil passwordUtil;

    @Autowired
    private AccessTokenManager accessTokenManager;

    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    /**
     * 有手机号时按短信验证码登录，否则按账号密码登录；uid和验证码为空时不校验图形验证码
     */
    @Override
    public Result<SsoUser> login(String username, String pwd, String phoneNum, String verifyCodeUid, String verifyCode, HttpServletRequest request) {
        // Only ServiceException from the captcha and SMS checks is caught here; the password login
        // below runs outside this try.
        try {
            // A non-blank phone number takes precedence, and username and pwd are then ignored.
            if (StrUtil.isNotBlank(phoneNum)) {
                return loginBySms(phoneNum, verifyCodeUid, verifyCode);
            }
            // The captcha is optional here, but giving only one of uid or code still fails,
            // because validateCaptcha needs both non-blank.
            if (StrUtil.isNotBlank(verifyCodeUid) || StrUtil.isNotBlank(verifyCode)) {
                validateCaptcha(verifyCodeUid, verifyCode);
            }
        } catch (ServiceException e) {
            return Result.createError(e.getMessage());
        }
        return login(username, pwd);
    }

    @Override
    public Result<SsoUser> login(String username, String pwd, String verifyCodeUid, String verifyCode, HttpServletRequest request) {
        try {
            // This overload always requires the captcha, so blank values are refused with "验证码错误".
            validateCaptcha(verifyCodeUid, verifyCode);
        } catch (ServiceException e) {
            return Result.createError(e.getMessage());
        }
        return login(username, pwd);
    }

    /**
     * 账号密码登录：连续输错密码达到次数后锁定账号，到时自动解锁
     */
    @Override
    public Result<SsoUser> login(String username, String pwd) {
        // A non-null unlock time means the account is locked; the password is not checked and no
        // error is counted.
        String unlockTime = sysUserLockService.checkUserLocked(username);
        if (unlockTime != null) {
            return Result.createError("用户已被锁定，系统将于" + unlockTime + "后自动解锁");
        }
        // If several users share the name, only the first row returned is used.
        List<SysUser> users = sysUserMapper.selectList(Wrappers.lambdaQuery(SysUser.class).eq(SysUser::getName, username));
        SysUser user = users.isEmpty() ? null : users.get(0);
        SysUserSecurity userSecurity = user == null ? null : sysUserSecurityMapper.selectById(user.getId());
        // An unknown name and a wrong password give the same message and both go through
        // lockUserIfMultipleError, whose returned text is appended.
        if (userSecurity == null || passwordUtil.notEqualPassword(userSecurity, pwd)) {
            return Result.createError("用户名或密码错误。" + sysUserLockService.lockUserIfMultipleError(username));
        }
        // A null status counts as active; the status is checked only after the password matched.
        if (user.getStatus() != null && !UserStatusEnum.OK.getCode().equals(user.getStatus())) {
            return Result.createError("用户已停用或待审核");
        }
        // Clears the error count only for a fully successful login.
        sysUserLockService.unLockUser(username);
        return Result.createSuccess(convertToSsoUser(user));
    }

    /**
     * 短信验证码登录，验证码按uid保存为 {"verifyCode":...}，只对收到它的手机号有效
     */
    protected Result<SsoUser> loginBySms(String phoneNum, String verifyCodeUid, String verifyCode) {
        // A blank uid skips the lookup and leads straight to "无效的验证码".
        String verifyStr = StrUtil.isBlank(verifyCodeUid) ? null : captchaService.queryCaptcha(verifyCodeUid);
        JSONObject jsonObject = StrUtil.isBlank(verifyStr) ? null : JSON.parseObject(verifyStr);
        // Three conditions must hold: a stored entry exists, its verifyCode equals the given code,
        // and ISmsCaptchaService.isIssuedFor confirms the uid was issued for this phone number.
        if (jsonObject == null || !StrUtil.equals(verifyCode, jsonObject.getString("verifyCode"))
                || !ISmsCaptchaService.isIssuedFor(verifyCodeUid, phoneNum)) {
            return Result.createError("无效的验证码");
        }
        // The code is removed only after it passed, so a wrong code leaves it stored for another
        // try.
        captchaService.removeCaptcha(verifyCodeUid);
        SysUser user = localUserTelService.query(phoneNum);
        if (user == null) {
            return Result.createError("此手机号码未注册");
        }
        if (user.getStatus() != null && !UserStatusEnum.OK.getCode().equals(user.getStatus())) {
            return Result.createError("用户已停用或待审核");
        }
        return Result.createSuccess(convertToSsoUser(user));
    }

    /**
     * 校验图形验证码，错误时抛出异常；验证码校验一次即作废
     */
    protected void validateCaptcha(String uuid, String code) {
        // Short-circuits: blank uid or code never reaches captchaService.validateCaptcha.
        boolean valid = StrUtil.isNotBlank(uuid) && StrUtil.isNotBlank(code) && captchaService.validateCaptcha(uuid, code);
        if (StrUtil.isNotBlank(uuid)) {
            // Removed whether it matched or not, so a mistyped code needs a new captcha.
            captchaService.removeCaptcha(uuid);
        }
        if (!valid) {
            throw new ServiceException("验证码错误");
        }
    }

    /**
     * 转换为登录用户，来源为本用户体系
     */
    protected SsoUser convertToSsoUser(SysUser user) {
        SsoUser ssoUser = SysUserUtil.convertToSsoUser(user);
        // The source is set from getUserSystem(), marking the user as coming from this user
        // system.
        ssoUser.setSource(getUserSystem());
        return ssoUser;
    }

    /**
     * 登出：移除token对应的票据和token，并销毁会话
     */
    @Override
    public boolean loginOut(HttpServletRequest request, String token) {
        // A blank token skips the lookup, and only the session is invalidated.
        AccessTokenContent tokenContent = StrUtil.isBlank(token) ? null : accessTokenManager.get(token);
        if (tokenContent != null) {
            // The ticket-granting ticket is read from the token's code content before any removal.
            String tgt = tokenContent.getCodeContent().getTgt();
            ticketGrantingTicketManager.remove(tgt);
            accessTokenManager.remove(tgt);
        }
        // getSession(false) does not create a session; a null request is tolerated as well.
        HttpSession session = request == null ? null : request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        // The result is true in every case, whether or not a token or session was found.
        return true;
    }
}
