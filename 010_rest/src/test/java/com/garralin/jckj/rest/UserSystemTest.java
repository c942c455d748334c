/*
 * Integration test of the unity facade. It checks which user-system implementation UnityUtil and
 * the unity services pick from the state of the current request, and it drives the local login
 * through failure lockout, unlock and captcha checks. bind() attaches a mock request to the thread
 * so that the userSys and token parameters are visible to the services, and the @AfterEach hook
 * detaches it again. Limits such as allowFailureTimes and autoUnlockMinute are read from
 * PasswordConfig at run time, so the assertions follow whatever is configured. @Transactional
 * rolls back the users and lock rows created.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.dto.CaptchaTextDTO;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserLock;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysUserLockMapper;
import com.garralin.jckj.biz.service.dev.base.ILoginService;
import com.garralin.jckj.biz.service.dev.base.IOrganizationService;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityLoginService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The user system is chosen per call: the request's userSys, else the logged-in user's source, else the first
 * configured one, falling back to the local one where the chosen system has no implementation. The local login
 * locks an account after allowFailureTimes wrong passwords until autoUnlockMinute has passed, and refuses a wrong captcha.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Transactional
class UserSystemTest {

    private static final String LOCAL = UserSysEnum.JCKJ.value;
    private static final String GTDC = UserSysEnum.GTDJ.value;
    /**
     * The same value goes to changePassword and, unchanged, to login, so a correct login compares
     * against exactly what was stored.
     */
    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    @Autowired
    private IUnityLoginService unityLoginService;
    @Autowired
    private IUnityUserService unityUserService;
    @Autowired
    @Qualifier("localUserServiceImpl")
    private IUserService localUserService;
    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    private SysUserLockMapper sysUserLockMapper;
    @Autowired
    private PasswordConfig passwordConfig;
    @Autowired
    private AccessTokenManager accessTokenManager;

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    private MockHttpServletRequest bind(MockHttpServletRequest request) {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return request;
    }

    @Test
    void userSystemComesFromParameterThenUserSourceThenDefaultWithLocalFallback() {
        // default: no sso.user-system configured, so the local one; the facade itself is never chosen
        assertThat(UnityUtil.getService(IUserService.class).getUserSystem()).isEqualTo(LOCAL);
        assertThat(UnityUtil.getService(IUserService.class).getUserType()).isEqualTo("0");
        // getLocalService hands back the local implementation as a MyBatis-Plus IService.
        assertThat(unityUserService.getLocalService()).isInstanceOf(IService.class);

        MockHttpServletRequest request = bind(new MockHttpServletRequest());
        // An explicit userSys parameter takes precedence over every other source.
        request.setParameter("userSys", GTDC);
        assertThat(unityLoginService.getService().getUserSystem()).isEqualTo(GTDC);
        // gtdc has no organization service: the local one answers
        assertThat(UnityUtil.getService(IOrganizationService.class).getUserSystem()).isEqualTo(LOCAL);

        SsoUser user = new SsoUser();
        user.setId("unity-test-user");
        user.setSource(GTDC);
        String tgt = "unity-test-" + IdUtil.simpleUUID();
        // The user's source is GTDC and no userSys is given, so the token built here is what makes
        // the logged-in user's source decide the system.
        String token = accessTokenManager.generate(new AccessTokenContent(new CodeContent(tgt, false, null), user, "test", null));
        try {
            // A fresh request drops the earlier userSys parameter, leaving only the token.
            request = bind(new MockHttpServletRequest());
            request.setParameter("token", token);
            assertThat(UnityUtil.getService(ILoginService.class).getUserSystem()).isEqualTo(GTDC);
            // Adding userSys to the same request overrides the source carried by the token.
            request.setParameter("userSys", LOCAL);
            assertThat(UnityUtil.getService(ILoginService.class).getUserSystem()).isEqualTo(LOCAL);
        } finally {
            // This runs even when an assertion fails, so the token issued under this tgt is
            // removed.
            accessTokenManager.remove(tgt);
        }
    }

    private SysUser newUser() {
        SysUser user = new SysUser();
        // A random 12-character suffix keeps the login name unique.
        user.setName("unity-" + IdUtil.simpleUUID().substring(0, 12));
        user.setAname("unity test");
        sysUserMapper.insert(user);
        // The password is set after the insert because changePassword needs the generated id.
        localUserService.changePassword(user.getId(), PASSWORD);
        return user;
    }

    @Test
    void wrongPasswordsLockTheAccountUntilAutoUnlock() {
        String name = newUser().getName();
        // The loop makes allowFailureTimes − 1 failed attempts. With allowFailureTimes 5, i runs
        // from 1 to 4, and each of those four failures reports the remaining chances.
        for (int i = 1; i < passwordConfig.getAllowFailureTimes(); i++) {
            Result<SsoUser> wrong = unityLoginService.login(name, "wrong");
            assertThat(wrong.isSuccess()).isFalse();
            assertThat(wrong.getMessage()).contains("剩余机会");
        }
        // The next wrong attempt reaches the limit and produces the lock message.
        assertThat(unityLoginService.login(name, "wrong").getMessage()).contains("锁定");
        // Once the account is locked, even the correct password is refused.
        assertThat(unityLoginService.login(name, PASSWORD).getMessage()).contains("已被锁定");

        // The lock row is looked up by user name, not by id.
        SysUserLock lock = sysUserLockMapper.selectById(name);
        // The expected unlock time is now plus autoUnlockMinute minutes; for 30 minutes that is
        // 1,800,000 ms. The lock was written slightly earlier, so its time falls within the minute
        // before this bound.
        long unlockAt = System.currentTimeMillis() + passwordConfig.getAutoUnlockMinute() * 60_000L;
        assertThat(lock.getUnlocktime().getTime()).isBetween(unlockAt - 60_000L, unlockAt);
        // autoUnlockMinute later
        lock.setUnlocktime(new Date(System.currentTimeMillis() - 1000));
        // Moving the unlock time one second into the past simulates the wait instead of sleeping.
        sysUserLockMapper.updateById(lock);
        Result<SsoUser> ok = unityLoginService.login(name, PASSWORD);
        assertThat(ok.isSuccess()).isTrue();
        // The successful login is answered by the local system.
        assertThat(ok.getData().getSource()).isEqualTo(LOCAL);
    }

    @Test
    void wrongCaptchaIsRefused() {
        String name = newUser().getName();
        CaptchaTextDTO captcha = unityLoginService.createCaptchaText(null);
        // Appending "x" makes the captcha text wrong.
        assertThat(unityLoginService.login(name, PASSWORD, captcha.getUid(), captcha.getText() + "x", null).isSuccess()).isFalse();
        // a captcha is checked once only
        assertThat(unityLoginService.login(name, PASSWORD, captcha.getUid(), captcha.getText(), null).isSuccess()).isFalse();

        // The captcha above was already consumed, so a new one is needed for the valid attempt.
        captcha = unityLoginService.createCaptchaText(null);
        assertThat(unityLoginService.login(name, PASSWORD, captcha.getUid(), captcha.getText(), null).isSuccess()).isTrue();
    }
}
