package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.local.mapper.SysUserMapper;
import com.garralin.jckj.biz.service.dev.base.IUserService;
import com.garralin.jckj.biz.service.login.ICaptchaService;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The login jobs through the running application: account + password with captcha (lock, black list and
 * password expiry on the way), SMS code, QR code, app one-click and register with its audit. The SMS and
 * one-click gateways are the stand-ins of stubs/ that .ci/run starts on the configured ports.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LoginJobsTest {

    private static final String PASSWORD = "e10adc3949ba59abbe56e057f20f883e";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    @Qualifier("localUserServiceImpl")
    private IUserService localUserService;
    @Autowired
    private PasswordConfig passwordConfig;
    @Autowired
    private SsoConfig ssoConfig;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private ICaptchaService captchaService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    private final List<String> userIds = new ArrayList<>();

    @AfterEach
    void removeUsers() {
        for (String id : userIds) {
            jdbc.update("delete from sys_user_lock where f_name in (select f_name from sys_user where f_id = ?)", id);
            jdbc.update("delete from sys_user_limit where f_userid = ?", id);
            jdbc.update("delete from sys_user_role where f_userid = ?", id);
            jdbc.update("delete from sys_user_security where f_id = ?", id);
            jdbc.update("delete from sys_user_register where f_id = ?", id);
            jdbc.update("delete from sys_user where f_id = ?", id);
        }
    }

    private SysUser newUser() {
        SysUser user = new SysUser();
        user.setName("login-" + IdUtil.simpleUUID().substring(0, 12));
        user.setAname("login test");
        user.setTel("139" + RandomUtil.randomNumbers(8));
        sysUserMapper.insert(user);
        localUserService.changePassword(user.getId(), PASSWORD);
        userIds.add(user.getId());
        return user;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> post(String path, String... keysAndValues) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        return rest.postForObject(path, form, Map.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> get(String path, Object... vars) {
        return rest.getForObject(path, Map.class, vars);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> response) {
        return (Map<String, Object>) response.get("data");
    }

    /** the code the SMS gateway was asked to send, as stored under the uid */
    private String smsCode(String uid) {
        return JSON.parseObject(captchaService.queryCaptcha(uid)).getString("verifyCode");
    }

    @Test
    void passwordLoginWithCaptchaGivesTokensThatWorkUntilLogout() {
        SysUser user = newUser();
        assertThat(data(get("/login/captchaIMG")).get("base64").toString()).isNotEmpty();
        Map<String, Object> captcha = data(get("/login/captchaText.action"));

        Map<String, Object> login = post("/login/rest/login", "username", user.getName(), "password", PASSWORD,
                "uid", captcha.get("uid").toString(), "code", captcha.get("text").toString());
        assertThat(login).containsEntry("code", 200).containsEntry("userId", user.getId()).containsKey("refreshToken");
        String token = login.get("token").toString();
        assertThat(accessTokenManager.get(token).getUser().getId()).isEqualTo(user.getId());
        assertThat(post("/login/rest/islogin", "username", user.getName(), "password", PASSWORD)).containsEntry("online", true);
        // the refresh token of the login gives a new access token
        assertThat(data(post("/qrlogin/_refresh", "refreshToken", login.get("refreshToken").toString(),
                "appId", ssoConfig.getAppId()))).containsKey("accessToken");

        assertThat(get("/login/rest/logout?token={t}", token)).containsEntry("code", 200);
        assertThat(accessTokenManager.get(token)).isNull();
        assertThat(post("/login/rest/app/login", "username", user.getName(), "password", PASSWORD)).containsEntry("code", 200);
    }

    @Test
    void wrongCaptchaWrongPasswordAndLockedAccountEachHaveTheirMessage() {
        String name = newUser().getName();
        Map<String, Object> captcha = data(get("/login/captchaText.action"));
        assertThat(post("/login/rest/login", "username", name, "password", PASSWORD, "uid", captcha.get("uid").toString(),
                "code", captcha.get("text") + "x")).containsEntry("message", "验证码错误");

        for (int i = 1; i < passwordConfig.getAllowFailureTimes(); i++) {
            assertThat(post("/login/rest/app/login", "username", name, "password", "wrong").get("message").toString())
                    .contains("用户名或密码错误", "剩余机会");
        }
        assertThat(post("/login/rest/app/login", "username", name, "password", "wrong").get("message").toString()).contains("锁定");
        assertThat(post("/login/rest/app/login", "username", name, "password", PASSWORD).get("message").toString()).contains("已被锁定");
        // autoUnlockMinute later
        jdbc.update("update sys_user_lock set f_unlocktime = now() - interval '1 second' where f_name = ?", name);
        assertThat(post("/login/rest/app/login", "username", name, "password", PASSWORD)).containsEntry("code", 200);
    }

    @Test
    void expiredPasswordAndBlackListStopTheLogin() {
        SysUser user = newUser();
        jdbc.update("update sys_user_security set f_expiretime = now() - interval '1 day' where f_id = ?", user.getId());
        assertThat(post("/login/rest/app/login", "username", user.getName(), "password", PASSWORD))
                .containsEntry("code", 2101).containsEntry("status", "RESETPASSWORD").doesNotContainKey("token");

        SysUser listed = newUser();
        jdbc.update("insert into sys_user_limit (f_id, f_userid, f_appid, f_limittype) values (?, ?, '-1', 1)",
                IdUtil.simpleUUID(), listed.getId());
        assertThat(post("/login/rest/app/login", "username", listed.getName(), "password", PASSWORD).get("message").toString())
                .contains("限制访问");
    }

    @Test
    void smsCodeLoginOnceAndExpiredCodeRefused() {
        SysUser user = newUser();
        assertThat(get("/phoneLogin/getSmsCode?phoneNumber={p}", "13800000000")).containsEntry("message", "此手机号码未注册");

        Map<String, Object> sent = data(get("/phoneLogin/getSmsCode?phoneNumber={p}", user.getTel()));
        String uid = sent.get("uid").toString();
        assertThat(sent.get("verifyCode")).isEqualTo("");
        String code = smsCode(uid);
        assertThat(post("/phoneLogin/loginBySmsCode.action", "phoneNumber", user.getTel(), "uid", uid, "verifyCode", "x" + code))
                .containsEntry("message", "无效的验证码");
        // the code is good for the phone it was sent to only
        assertThat(post("/phoneLogin/loginBySmsCode.action", "phoneNumber", newUser().getTel(), "uid", uid, "verifyCode", code))
                .containsEntry("message", "无效的验证码");
        assertThat(post("/phoneLogin/loginBySmsCode.action", "phoneNumber", user.getTel(), "uid", uid, "verifyCode", code))
                .containsEntry("code", 200).containsEntry("userId", user.getId());
        assertThat(post("/phoneLogin/loginBySmsCode.action", "phoneNumber", user.getTel(), "uid", uid, "verifyCode", code))
                .containsEntry("message", "无效的验证码");

        uid = data(get("/phoneLogin/getSmsCode?phoneNumber={p}", user.getTel())).get("uid").toString();
        code = smsCode(uid);
        assertThat(get("/phoneLogin/checkSmsCode?uid={u}&verifyCode={c}", uid, code)).containsEntry("code", 200);
        // checked once only
        assertThat(get("/phoneLogin/checkSmsCode?uid={u}&verifyCode={c}", uid, code)).containsEntry("code", 1000);

        uid = data(get("/phoneLogin/getSmsCode?phoneNumber={p}", user.getTel())).get("uid").toString();
        code = smsCode(uid);
        for (String key : redisTemplate.keys("*" + uid)) {
            assertThat(redisTemplate.getExpire(key, TimeUnit.SECONDS)).isPositive();
            redisTemplate.delete(key); // what its expiry does
        }
        assertThat(get("/phoneLogin/checkSmsCode?uid={u}&verifyCode={c}", uid, code)).containsEntry("code", 1000);
        assertThat(post("/phoneLogin/loginBySmsCode.action", "phoneNumber", user.getTel(), "uid", uid, "verifyCode", code))
                .containsEntry("message", "无效的验证码");
    }

    @Test
    void qrCodeScannedAndConfirmedByPhoneLogsTheBrowserInAndExpiredKeyIsInvalid() {
        SysUser user = newUser();
        String phoneToken = post("/login/rest/app/login", "username", user.getName(), "password", PASSWORD).get("token").toString();

        Map<String, Object> qr = data(get("/qrlogin/_getdata"));
        assertThat(qr).containsEntry("expires", ssoConfig.getQrTimeout());
        String key = qr.get("key").toString();
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "ready");
        assertThat(get("/qrlogin/_check?key={k}", key).get("data")).isNull();
        assertThat(post("/qrlogin/_autologin", "token", "AT-none", "key", key, "state", "scanned")).containsEntry("code", 1000);
        assertThat(post("/qrlogin/_autologin", "token", phoneToken, "key", key, "state", "scanned")).containsEntry("code", 200);
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "scanned");
        assertThat(post("/qrlogin/_autologin", "token", phoneToken, "key", key, "state", "confirm")).containsEntry("code", 200);
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "confirm");

        Map<String, Object> browser = data(get("/qrlogin/_check?key={k}", key));
        assertThat(browser).containsEntry("id", user.getId());
        assertThat(browser.get("token")).isNotEqualTo(phoneToken);
        assertThat(accessTokenManager.get(browser.get("token").toString()).getUser().getId()).isEqualTo(user.getId());
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "invalid");

        key = data(get("/qrlogin/_getdata")).get("key").toString();
        assertThat(post("/qrlogin/_autologin", "token", phoneToken, "key", key, "state", "cancel")).containsEntry("code", 200);
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "cancel");
        // qr-timeout later
        key = data(get("/qrlogin/_getdata")).get("key").toString();
        redisTemplate.delete(redisTemplate.keys("*" + key));
        assertThat(get("/qrlogin/_status?key={k}", key)).containsEntry("data", "invalid");
        assertThat(post("/qrlogin/_autologin", "token", phoneToken, "key", key, "state", "confirm")).containsEntry("code", 1000);
    }

    @Test
    void oneClickLoginLogsInTheUserOfThePhoneNumber() {
        SysUser user = newUser();
        // the gateway stand-in answers the phone number named by the token
        assertThat(post("/appLogin/onelogin", "processId", "p1", "token", user.getTel(), "authCode", "a1"))
                .containsEntry("code", 200).containsEntry("userId", user.getId()).containsKey("token");
        assertThat(post("/appLogin/onelogin", "processId", "p1", "token", "not-a-phone").get("code")).isEqualTo(1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    void registerAuditedByAdminAndTakenAccountRefused() {
        String name = "reg-" + IdUtil.simpleUUID().substring(0, 12);
        String tel = "139" + RandomUtil.randomNumbers(8);
        assertThat(post("/register/checkAccoutRepeat", "accout", name)).containsEntry("data", false);
        assertThat(post("/register/registerUser", "name", name, "aname", "reg test", "tel", tel, "password", PASSWORD))
                .containsEntry("code", 200);
        String id = jdbc.queryForObject("select f_id from sys_user_register where f_name = ?", String.class, name);
        userIds.add(id);
        assertThat(post("/register/checkAccoutRepeat", "accout", name)).containsEntry("data", true);
        assertThat(post("/register/checkTelRepeat", "tel", tel)).containsEntry("data", true);
        // a taken account is refused
        assertThat(post("/register/registerUser", "name", name, "aname", "again")).doesNotContainEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_user_register where f_name = ?", Integer.class, name)).isEqualTo(1);
        // not approved yet: no user
        assertThat(post("/login/rest/app/login", "username", name, "password", PASSWORD).get("code")).isEqualTo(1000);

        String admin = post("/login/rest/app/login", "username", "admin", "password", PASSWORD).get("token").toString();
        assertThat(data(get("/register/queryPage?token={t}&page=1&size=5&filterParam=name_EQ_{n}", admin, name)).get("total"))
                .isEqualTo(1);
        String roleId = "login-role-" + IdUtil.simpleUUID().substring(0, 8);
        assertThat(post("/register/audit?token=" + admin, "id", id, "passed", "true", "roleIds", roleId, "auditOpinion", "welcome"))
                .containsEntry("data", true);
        assertThat(post("/login/rest/app/login", "username", name, "password", PASSWORD)).containsEntry("userId", id);
        assertThat(jdbc.queryForObject("select f_roleid from sys_user_role where f_userid = ?", String.class, id)).isEqualTo(roleId);

        String refused = "reg-" + IdUtil.simpleUUID().substring(0, 12);
        post("/register/registerUser", "name", refused, "aname", "refused", "password", PASSWORD);
        String refusedId = jdbc.queryForObject("select f_id from sys_user_register where f_name = ?", String.class, refused);
        userIds.add(refusedId);
        assertThat(post("/register/audit?token=" + admin, "id", refusedId, "passed", "false", "auditOpinion", "unknown person"))
                .containsEntry("data", true);
        // each registration lists who audited it and why
        for (String[] audited : new String[][]{{name, "welcome"}, {refused, "unknown person"}}) {
            List<Map<String, Object>> records = (List<Map<String, Object>>) data(get("/register/queryPage?token={t}&page=1&size=5&filterParam=name_EQ_{n}",
                    admin, audited[0])).get("records");
            assertThat(records).singleElement().satisfies(r -> assertThat(r).containsEntry("auditUserId", "1").containsEntry("auditOpinion", audited[1]));
        }
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_id = ?", Integer.class, refusedId)).isZero();
        assertThat(get("/register/queryRegionTree")).containsEntry("code", 200);
    }
}
