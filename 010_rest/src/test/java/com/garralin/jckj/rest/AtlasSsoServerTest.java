/*
 * Drives the Sa-Token SSO server, OAuth2 server, app login and AppListener through HTTP on the
 * running application. Fresh users come from register, which stores an SMS code in the cache for a
 * random 139 number before calling /sso/register. Clients are added either straight into
 * sys_system, followed by a manual reload of the OAuth2 configuration, or through /system/save,
 * which the listener syncs about every 15 seconds. Each test that adds a client removes it at the
 * end. post and data are the form-post and "data"-unwrapping helpers for the JSON replies.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.dev33.satoken.oauth2.SaOAuth2Manager;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import com.garralin.jckj.api.controller.Oauth2Controller;
import com.garralin.jckj.component.CacheHandler;
import com.garralin.po.SmsCode;

import java.net.URI;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 001_garralin (Sa-Token) jobs through the running application: SSO server, OAuth2 server, app login and
 * AppListener. Users are made through /sso/register with an SMS code put in the cache beforehand.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AtlasSsoServerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private CacheHandler cacheHandler;
    @Autowired
    private Oauth2Controller oauth2Controller;

    @Test
    void ssoServerQrcodeLoginViewAndDoLogin() {
        // A uid-less query creates a QR code in status "ready"; the same uid queried again is
        // still ready, and an unknown uid reads "invalid".
        Map<String, Object> qr = data(rest.getForObject("/sso/qrcode", Map.class));
        assertThat(qr.get("status")).isEqualTo("ready");
        assertThat(data(rest.getForObject("/sso/qrcode?uid={uid}", Map.class, qr.get("uid")))).containsEntry("status", "ready");
        assertThat(data(rest.getForObject("/sso/qrcode?uid=login-gw:none", Map.class))).containsEntry("status", "invalid");

        ResponseEntity<String> view = rest.getForEntity("/sso/auth?redirect=http://localhost/cb", String.class);
        assertThat(view.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The login view is the default page, whose scripts are served relative to /sso/auth.
        assertThat(view.getBody()).contains("doLogin", "name=\"pwd\"", "<script src=\"../md5.js\">", "<script src=\"default/login.js\">");
        // the view's scripts (beside /sso/auth) send the password's md5, as it is kept: admin logs in with 123456
        assertThat(rest.getForObject("/md5.js", String.class)).contains("function md5(");
        assertThat(rest.getForObject("/sso/default/login.js", String.class)).contains("md5(document.getElementById('pwd').value)");
        // Admin's stored password is the md5 of 123456, so that digest is sent as pwd, and the
        // login id is "1".
        assertThat(data(post("/sso/doLogin", "name", "admin", "pwd", SecureUtil.md5("123456")))).containsEntry("loginId", "1");
        // Each client name picks a themed title while keeping the default login script.
        for (String theme : new String[]{"flighthub", "onemap", "webstore"}) {
            assertThat(rest.getForObject("/sso/auth?client={c}&redirect=http://localhost/cb", String.class, theme))
                    .contains(theme + " 登录", "<script src=\"default/login.js\">");
        }

        // Random eight-digit suffixes keep names from clashing with users from earlier runs.
        String name = "atlas" + RandomUtil.randomNumbers(8);
        String id = register(name, "pwd123", phone());
        // A wrong password is answered in msg, with no data.
        assertThat(post("/sso/doLogin", "name", name, "pwd", "wrong")).containsEntry("msg", "密码错误！");
        assertThat(data(post("/sso/doLogin", "name", name, "pwd", "pwd123"))).containsEntry("loginId", id).containsKey("tokenValue");
    }

    @Test
    void oauth2PasswordTokenUserinfoAndClientToken() {
        String clientId = "atlas-" + IdUtil.fastSimpleUUID();
        // The client is inserted by SQL with secret "secret"; its id doubles as client_id.
        jdbc.update("insert into sys_system (f_id, f_name, f_key) values (?, ?, ?)", clientId, "atlas test", "secret");
        // 客户端在启动时由 sys_system 读入；此处再读一次，如同重启
        oauth2Controller.configOAuth2Server(SaOAuth2Manager.getServerConfig());
        String name = "atlas" + RandomUtil.randomNumbers(8);
        // Registered with the md5 of pwd123, while the token request below sends plain pwd123.
        String id = register(name, SecureUtil.md5("pwd123"), phone());

        Map<String, Object> token = post("/oauth/token", "grant_type", "password", "client_id", clientId,
                "client_secret", "secret", "username", name, "password", "pwd123", "scope", "user_info");
        assertThat(token.get("access_token")).isNotNull();
        // Both the OAuth2 userinfo route and /api/v5/user resolve the token to the registered id.
        assertThat(rest.getForObject("/oauth/userinfo?access_token={t}", Map.class, token.get("access_token")))
                .containsEntry("id", id).containsKey("login");
        assertThat(rest.getForObject("/api/v5/user?access_token={t}", Map.class, token.get("access_token"))).containsEntry("id", id);
        // The client-credentials grant needs no user and returns a client_token.
        assertThat(post("/oauth/client_token", "grant_type", "client_credentials", "client_id", clientId,
                "client_secret", "secret", "scope", "user_info").get("client_token")).isNotNull();
        jdbc.update("delete from sys_system where f_id = ?", clientId);
    }

    @Test
    void appLoginUserAndQrcodeConfirm() {
        String phone = phone();
        String id = register("atlas" + RandomUtil.randomNumbers(8), "pwd123", phone);
        // /appsso/login looks users up by phone and takes either a password or an SMS code.
        assertThat(post("/appsso/login", "phone", phone, "pwd", "wrong")).containsEntry("msg", "密码错误！");
        // The code 123456 cached by register still works here, within its one-minute life.
        assertThat(data(post("/appsso/login", "phone", phone, "smsCode", "123456"))).containsEntry("loginId", id);
        String token = (String) data(post("/appsso/login", "phone", phone, "pwd", "pwd123")).get("tokenValue");
        assertThat(data(rest.getForObject("/appsso/user?token={t}", Map.class, token))).containsEntry("id", id);

        String uid = (String) data(rest.getForObject("/sso/qrcode", Map.class)).get("uid");
        // The app moves the QR code through "scanned" and then "confirm" with the user's token.
        assertThat(post("/appsso/qrcode", "token", token, "uid", uid, "status", "scanned")).containsEntry("code", 200);
        assertThat(post("/appsso/qrcode", "token", token, "uid", uid, "status", "confirm")).containsEntry("code", 200);
        assertThat(data(rest.getForObject("/sso/qrcode?uid={uid}", Map.class, uid))).containsEntry("status", "confirm");
        // Logging in by a confirmed uid yields the confirming user once; a second try with the
        // same uid is answered "二维码已过期！".
        assertThat(data(post("/sso/doLogin", "uid", uid))).containsEntry("loginId", id);
        assertThat(post("/sso/doLogin", "uid", uid)).containsEntry("msg", "二维码已过期！");
    }

    @Test
    void oauth2AuthorizeWithoutLoginLeadsToLoginPageThenGivesCode() {
        String clientId = "atlas-" + IdUtil.fastSimpleUUID();
        jdbc.update("insert into sys_system (f_id, f_name, f_key, f_backendurl) values (?, ?, ?, ?)", clientId, "atlas test", "secret", "http://localhost");
        // 客户端在启动时由 sys_system 读入；此处再读一次，如同重启
        oauth2Controller.configOAuth2Server(SaOAuth2Manager.getServerConfig());
        String authorize = "/oauth/authorize?response_type=code&client_id=" + clientId + "&redirect_uri=http://localhost/cb&scope=user_info";

        // Without a session, authorize redirects to the login page, whose Location is followed
        // below.
        URI loginPage = rest.getForEntity(authorize, String.class).getHeaders().getLocation();
        assertThat(rest.getForEntity(relative(loginPage), String.class).getBody()).contains("<form", "name=\"password\"");
        Map<String, Object> captcha = data(rest.getForObject("/login/captchaText.action", Map.class));
        // The login page's query parameters are copied into the form, so posting it carries the
        // authorize context along with the credentials and captcha.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>(UriComponentsBuilder.fromUri(loginPage).build().getQueryParams());
        form.add("username", "admin");
        form.add("password", SecureUtil.md5("123456"));
        form.add("uid", (String) captcha.get("uid"));
        // "vertifycode" is the field name the login form expects.
        form.add("vertifycode", (String) captcha.get("text"));
        URI islogin = rest.postForEntity("/login", form, String.class).getHeaders().getLocation();
        ResponseEntity<String> loggedIn = rest.getForEntity(relative(islogin), String.class);
        assertThat(loggedIn.getBody()).contains("accessToken");

        HttpHeaders browser = new HttpHeaders();
        // Only the name=value part of the SESSION cookie is sent, as a browser would, so authorize
        // sees the logged-in session.
        browser.set(HttpHeaders.COOKIE, loggedIn.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .filter(c -> c.startsWith("SESSION=")).findFirst().get().split(";")[0]);
        URI code = rest.exchange(authorize, HttpMethod.GET, new HttpEntity<>(browser), String.class).getHeaders().getLocation();
        // With the session, authorize redirects to the registered callback with a code.
        assertThat(code.toString()).startsWith("http://localhost/cb?code=");
        ResponseEntity<String> foreign = rest.exchange(authorize.replace("http://localhost/cb", "http://foreign.example/cb"), HttpMethod.GET,
                new HttpEntity<>(browser), String.class);
        // A callback on another host gets no redirect, only an error page.
        assertThat(foreign.getHeaders().getLocation()).isNull();
        assertThat(foreign.getBody()).contains("非法 redirect_url");
        jdbc.update("delete from sys_system where f_id = ?", clientId);
    }

    @Test
    void appListenerFollowsNewAndChangedSystems() throws InterruptedException {
        AdminClient admin = AdminClient.login(rest, "admin");
        String key = "atlas-" + IdUtil.fastSimpleUUID();
        // Saved through the admin API rather than SQL, so the listener's sync, not a manual
        // reload, must make it a client.
        assertThat(admin.post("/system/save", "name", "atlas test", "key", key, "type", "1", "backendUrl", "http://localhost")).containsEntry("code", 200);
        String client = jdbc.queryForObject("select f_id from sys_system where f_key = ?", String.class, key);
        String name = "atlas" + RandomUtil.randomNumbers(8);
        register(name, "pwd123", phone());
        HttpHeaders headers = new HttpHeaders();
        // The SSO token goes in the "satoken" header.
        headers.set("satoken", (String) data(post("/sso/doLogin", "name", name, "pwd", "pwd123")).get("tokenValue"));

        assertThat(ssoAuth(headers, client).getHeaders().getLocation().toString()).startsWith("http://localhost/cb?ticket=");
        assertThat(rest.exchange("/sso/auth?client={c}&redirect={r}", HttpMethod.GET, new HttpEntity<>(headers), String.class, client,
                "http://foreign.example/cb").getBody()).contains("非法redirect");
        // a new key (the client's secret) keeps the system a client
        assertThat(admin.post("/system/save", "id", client, "name", "atlas test", "key", key + "-2", "type", "1", "backendUrl", "http://localhost")).containsEntry("code", 200);
        // Waits longer than the 15-second sync period, so at least one sync has run after the key
        // change before the check.
        Thread.sleep(16000);
        assertThat(ssoAuth(headers, client).getHeaders().getLocation().toString()).startsWith("http://localhost/cb?ticket=");
        // Removes the system again through the admin API.
        admin.post("/system/delete", "id", client);
    }

    /** 每 15 秒同步一次 sys_system：至多等 20 秒，直到 /sso/auth 为该 client 带 ticket 重定向 */
    private ResponseEntity<String> ssoAuth(HttpHeaders headers, String client) throws InterruptedException {
        ResponseEntity<String> auth = null;
        // At most 40 tries 500 ms apart, about 20 seconds, stopping at the first 302.
        for (int i = 0; i < 40 && (auth == null || auth.getStatusCode() != HttpStatus.FOUND); i++) {
            Thread.sleep(500);
            auth = rest.exchange("/sso/auth?client={c}&redirect={r}", HttpMethod.GET, new HttpEntity<>(headers), String.class,
                    client, "http://localhost/cb");
        }
        assertThat(auth.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        return auth;
    }

    /** A redirect of the server, as a path under its context for the test's client. */
    private static String relative(URI location) {
        // Drops the /ns-jckj2 prefix because the template's root URI already carries it; for
        // example, /ns-jckj2/login?a=1 becomes /login?a=1.
        return location.getRawPath().substring("/ns-jckj2".length()) + (location.getRawQuery() == null ? "" : "?" + location.getRawQuery());
    }

    /** 注册用户（验证码 123456 预先放入缓存），返回用户 id */
    private String register(String name, String pwd, String phone) {
        // The code is cached under the phone for one minute, before /sso/register checks it.
        cacheHandler.save(SmsCode.class, SmsCode.builder().phone(phone).smsCode("123456").createTime(System.currentTimeMillis()).build(),
                phone, Duration.ofMinutes(1));
        Map<String, Object> user = data(post("/sso/register", "username", name, "alias", name + "-alias", "pwd", pwd,
                "phone", phone, "verifyCode", "123456"));
        return (String) user.get("id");
    }

    private static String phone() {
        // Example: "139" plus eight random digits gives an 11-digit number such as 13912345678.
        return "139" + RandomUtil.randomNumbers(8);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> post(String path, String... params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < params.length; i += 2) {
            // Arguments are taken as name, value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException.
            form.add(params[i], params[i + 1]);
        }
        return rest.postForObject(path, form, Map.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<?, ?> result) {
        // Returns null when the reply has no data entry, as for error replies.
        return (Map<String, Object>) result.get("data");
    }
}
