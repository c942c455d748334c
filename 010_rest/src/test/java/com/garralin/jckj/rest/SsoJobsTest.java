package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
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

/**
 * The SSO server's jobs through the running application: the SSO login page (/login), logout (/logout),
 * the token API (/oauth2), the UIS-compatible token API (/manager/Oauth), the current user from
 * query/header/cookie with @RequireAuth refusals, and @OpLog rows. Users are made per test with md5("123456").
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SsoJobsTest {

    /**
     * user() stores this value unchanged in sys_user_security, and every login helper submits it,
     * so each seeded user can log in with it.
     */
    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";
    /** 本应用自身的客户端 sso.app.id / sso.app.secret（V3 登记于 sys_app） */
    private static final String APP = "ns-jckj2";
    /**
     * Paired with APP in passwordGrant and in the authorization_code exchange of the logout test.
     */
    private static final String SECRET = "ns-jckj2-secret";
    /**
     * ssoLogin always posts this as redirectUri, and ssoCode cuts the code out of the Location
     * header by the length of CB + "?code=", so changing CB changes where that cut falls.
     */
    private static final String CB = "http://localhost/cb";

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    /** CB 的地址登记为系统的后端地址：登录结果(code)只发往本服务、应用回调或已登记系统的地址 */
    @BeforeEach
    void registerCallbackSystem() {
        AdminClient.registerSystem(rest, "http://localhost");
    }

    @Test
    void ssoLoginPageLogsInSetsCookieRedirectsWithCodeAndExchangesIt() {
        // Without a TGC cookie, GET /login renders the form with appId and redirectUri echoed into
        // hidden fields instead of redirecting.
        String page = rest.getForObject("/login?redirectUri={r}&appId={a}", String.class, CB, APP);
        assertThat(page).contains("<form", "name=\"appId\" value=\"ns-jckj2\"", "name=\"redirectUri\" value=\"" + CB + "\"");
        String name = user(3);
        // Each ssoLogin call fetches a fresh captcha, so these failures come from the unknown app
        // and the wrong password, not from a reused captcha.
        assertThat(ssoLogin("unknown-app", name, PASSWORD).getBody()).contains("<form", "非法应用");
        assertThat(ssoLogin(APP, name, "wrong").getBody()).contains("<form", "用户名或密码错误");

        ResponseEntity<String> login = ssoLogin(APP, name, PASSWORD);
        // A successful form login answers 302 to CB with a code and sets the TGC cookie that the
        // later steps replay.
        assertThat(login.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(login.getHeaders().getLocation().toString()).startsWith(CB + "?code=");
        // The captcha is fetched by hand here because ssoLogin always posts CB, and this step
        // needs a foreign redirectUri with otherwise valid credentials.
        Map<String, Object> captcha = data(rest.getForObject("/login/captchaText.action", Map.class));
        assertThat(rest.postForEntity("/login", form("redirectUri", "http://foreign.example/cb", "appId", APP, "username", name, "password", PASSWORD,
                "uid", captcha.get("uid"), "vertifycode", captcha.get("text")), String.class).getBody()).contains("<form", "非法跳转地址");
        // The already-logged-in path, which is the TGC cookie replay, checks redirectUri and appId
        // too and re-renders the form with the error instead of redirecting.
        assertThat(rest.exchange("/login?redirectUri={r}&appId={a}", HttpMethod.GET, cookie("TGC=" + tgc(login)), String.class, "http://foreign.example/cb", APP)
                .getBody()).contains("<form", "非法跳转地址");
        assertThat(rest.exchange("/login?redirectUri={r}&appId={a}", HttpMethod.GET, cookie("TGC=" + tgc(login)), String.class, CB, "unknown-app")
                .getBody()).contains("<form", "非法应用");
        // A fresh code is fetched through the cookie, because the code from the first login's
        // Location is never redeemed here.
        String code = ssoCode(tgc(login));
        // islogin redeems the code for an access token plus the user, and also opens a SESSION
        // cookie for the caller.
        ResponseEntity<Map> islogin = rest.getForEntity("/login/islogin?code={c}", Map.class, code);
        assertThat(data(islogin.getBody())).containsKey("accessToken");
        assertThat(((Map<?, ?>) data(islogin.getBody()).get("user")).get("loginName")).isEqualTo(name);
        assertThat(islogin.getHeaders().get(HttpHeaders.SET_COOKIE)).anyMatch(c -> c.startsWith("SESSION="));
        assertThat((String) rest.getForObject("/login/ssoLogout?redirectUri={r}", Map.class, CB).get("logoutUrl"))
                .endsWith("/logout?redirectUri=http%3A%2F%2Flocalhost%2Fcb");
    }

    @Test
    void logoutEndsTgtTokensAndCookieThenRedirects() {
        String tgc = tgc(ssoLogin(APP, user(3), PASSWORD));
        // The token comes from a code tied to this TGC, so the logout below can be checked to
        // revoke it as well.
        String token = (String) data(post("/oauth2/access_token", "grantType", "authorization_code", "appId", APP,
                "appSecret", SECRET, "code", ssoCode(tgc))).get("accessToken");

        ResponseEntity<String> logout = rest.exchange("/logout?redirectUri={r}", HttpMethod.GET, cookie("TGC=" + tgc), String.class, "http://localhost/bye");
        assertThat(logout.getHeaders().getLocation()).hasToString("http://localhost/bye");
        // The TGC cookie is cleared by an empty value with Max-Age=0.
        assertThat(logout.getHeaders().get(HttpHeaders.SET_COOKIE)).anyMatch(c -> c.startsWith("TGC=;") && c.contains("Max-Age=0"));
        // A revoked or unknown token makes query_access_token answer with data null instead of an
        // error status.
        assertThat(post("/oauth2/query_access_token", "access_token", token)).containsEntry("data", null);
        // After logout the same TGC no longer yields a 302 with a code; the login page answers 200
        // instead.
        assertThat(rest.exchange("/login?redirectUri={r}&appId={a}", HttpMethod.GET, cookie("TGC=" + tgc), String.class, CB, APP)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
        // restLogout does not redirect; it hands redirectUri back in data for the client to
        // follow.
        assertThat(post("/logout/restLogout", "redirectUri", "http://localhost/bye")).containsEntry("data", "http://localhost/bye");
    }

    @Test
    void tokenApiGrantsOnceUsableCodePasswordAndCaptchaThenRefreshesQueriesRevokes() {
        // 应用经 /app 登记，其 secret 由 /app/query/{appId} 查得
        String appId = "test-" + IdUtil.fastSimpleUUID();
        Map<String, Object> app = new HashMap<>();
        app.put("name", appId);
        app.put("key", appId);
        app.put("appid", appId);
        rest.postForObject("/app/addOne", app, Map.class);
        // The secret is read from the response field under the name the server uses.
        String secret = (String) data(rest.getForObject("/app/query/{id}", Map.class, appId)).get("appsercet");
        String name = user(3);
        // The wrong secret is refused with "appSecret有误" even though the username and password are
        // correct.
        assertThat(post("/oauth2/access_token", "grantType", "password", "appId", appId, "appSecret", "wrong",
                "username", name, "password", PASSWORD).get("message")).isEqualTo("appSecret有误");

        // The code is issued through an SSO login for APP but redeemed below by the newly
        // registered app, and that redemption succeeds.
        String code = ssoCode(tgc(ssoLogin(APP, name, PASSWORD)));
        Map<String, Object> byCode = post("/oauth2/access_token", "grantType", "authorization_code", "appId", appId, "appSecret", secret, "code", code);
        assertThat(((Map<?, ?>) data(byCode).get("user")).get("loginName")).isEqualTo(name);
        // Redeeming the same code a second time fails, so codes are single-use.
        assertThat(post("/oauth2/access_token", "grantType", "authorization_code", "appId", appId, "appSecret", secret, "code", code)
                .get("message")).isEqualTo("code有误或已过期");

        // The captcha's uid is sent as sessionId and its text as captcha in the password_captcha
        // grant.
        Map<String, Object> captcha = data(rest.getForObject("/login/captchaText.action", Map.class));
        assertThat(data(post("/oauth2/access_token", "grantType", "password_captcha", "appId", appId, "appSecret", secret,
                "username", name, "password", PASSWORD, "sessionId", captcha.get("uid"), "captcha", captcha.get("text")))).containsKey("accessToken");
        // Resending the same uid/text pair fails with "验证码错误", so a captcha is consumed by its
        // first successful use.
        assertThat(post("/oauth2/access_token", "grantType", "password_captcha", "appId", appId, "appSecret", secret,
                "username", name, "password", PASSWORD, "sessionId", captcha.get("uid"), "captcha", captcha.get("text")).get("message")).isEqualTo("验证码错误");

        Map<String, Object> token = data(post("/oauth2/access_token", "grantType", "password", "appId", appId, "appSecret", secret,
                "username", name, "password", PASSWORD));
        // Refresh takes only appId and the refresh token, with no secret, and issues a new refresh
        // token alongside a new access token.
        Map<String, Object> refreshed = data(post("/oauth2/refresh_token", "appId", appId, "refreshToken", token.get("refreshToken")));
        assertThat(refreshed.get("refreshToken")).isNotEqualTo(token.get("refreshToken"));
        assertThat(((Map<?, ?>) data(post("/oauth2/query_access_token", "access_token", refreshed.get("accessToken"))).get("user")).get("loginName"))
                .isEqualTo(name);
        // The revoke result is not checked; the query that follows is what proves revocation.
        post("/oauth2/revoke_access_token", "access_token", refreshed.get("accessToken"));
        assertThat(post("/oauth2/query_access_token", "access_token", refreshed.get("accessToken"))).containsEntry("data", null);
    }

    @Test
    void tokenApiRefusesBlackListedUserForThatApp() {
        String name = user(3);
        // The user gets a token before the restriction, so the later refusal is caused by the
        // limit row alone.
        assertThat(data(passwordGrant(name))).containsKey("accessToken");
        HttpHeaders admin = new HttpHeaders();
        // The admin's token travels in an access_token header, which /userlimit/save requires.
        admin.set("access_token", (String) data(passwordGrant("admin")).get("accessToken"));
        // The user's f_id is looked up by name, and limittype 1 is saved against APP for that
        // user.
        assertThat(rest.postForObject("/userlimit/save", new HttpEntity<>(form("userid", jdbc.queryForObject(
                "select f_id from sys_user where f_name = ?", String.class, name), "appid", APP, "limittype", 1), admin), Map.class))
                .containsEntry("code", 200);
        // After the limit is saved, the same password grant for APP is refused with the
        // restriction message.
        assertThat(passwordGrant(name).get("message")).isEqualTo("该用户被限制访问，请联系管理员");
    }

    @Test
    void uisTokenApiTakesPlainOrMd5PasswordAndLogsOut() {
        String name = user(3);
        // The UIS-compatible API answers with snake_case keys such as access_token and username,
        // unlike /oauth2, which uses accessToken.
        Map<String, Object> md5 = post("/manager/Oauth/accesstoken", "appkey", APP, "grant_type", "password", "username", name, "password", PASSWORD);
        assertThat(data(md5)).containsEntry("username", name).containsKey("access_token");
        // With password_type plain, accessTokenFromPlatform accepts the clear-text password rather
        // than the stored form.
        Map<String, Object> plain = post("/manager/Oauth/accesstokenFromPlatform", "appkey", APP, "grant_type", "password", "username", name,
                "password", "123456", "password_type", "plain");
        String token = (String) data(plain).get("access_token");
        // A token issued by the UIS API is also found by /oauth2/query_access_token, so both APIs
        // read the same tokens.
        assertThat(data(post("/oauth2/query_access_token", "access_token", token))).isNotNull();
        // A failed UIS login is reported as status FAILURE rather than through a message field.
        assertThat(post("/manager/Oauth/accesstoken", "appkey", APP, "grant_type", "password", "username", name, "password", "wrong"))
                .containsEntry("status", "FAILURE");

        // sessionLogout revokes the token passed as the token parameter, as the following query
        // shows.
        assertThat(post("/manager/Oauth/sessionLogout", "token", token)).containsEntry("code", 200);
        assertThat(post("/oauth2/query_access_token", "access_token", token)).containsEntry("data", null);
    }

    @Test
    void uisTokenApiGivesUsersOfOneTelTheirOwnTokens() {
        // Both users are sent with the same tel, to check that the shared number is not returned
        // as the token and that each token maps back to its own user.
        String tel = "13900001111";
        for (String name : new String[]{user(3), user(3)}) {
            String token = (String) data(post("/manager/Oauth/accesstoken", "appkey", APP, "grant_type", "password", "username", name,
                    "password", PASSWORD, "tel", tel)).get("access_token");
            // For each of the two users, the returned token must differ from the tel and resolve
            // to that user's loginName.
            assertThat(token).isNotEqualTo(tel);
            assertThat(((Map<?, ?>) data(post("/oauth2/query_access_token", "access_token", token)).get("user")).get("loginName")).isEqualTo(name);
        }
    }

    @Test
    void currentUserComesFromQueryHeaderOrCookieAndRequireAuthRefusesWithMessages() {
        // The admin token is reused for all three carriers below: the token query parameter, the
        // access_token header and the ns-design-token cookie.
        String admin = (String) data(passwordGrant("admin")).get("accessToken");
        String route = "/userlimit/queryPage?page=1&size=1";
        assertThat(rest.getForObject(route + "&token={t}", Map.class, admin)).containsEntry("code", 200);
        HttpHeaders header = new HttpHeaders();
        header.set("access_token", admin);
        assertThat(rest.exchange(route, HttpMethod.GET, new HttpEntity<>(header), Map.class).getBody()).containsEntry("code", 200);
        assertThat(rest.exchange(route, HttpMethod.GET, cookie("ns-design-token=" + admin), Map.class).getBody()).containsEntry("code", 200);

        // With no token the route is refused with "用户无权限访问"; a user seeded with catalog 3 is
        // refused with the longer message naming the required administrator level.
        assertThat(rest.getForObject(route, Map.class)).containsEntry("message", "用户无权限访问");
        String common = (String) data(passwordGrant(user(3))).get("accessToken");
        assertThat(rest.getForObject(route + "&token={t}", Map.class, common)).containsEntry("message", "用户无权限访问,需二级管理员权限");
    }

    @Test
    void opLogWritesLoginAndLogoutRows() throws InterruptedException {
        String name = user(3);
        // One row is expected from each of ssoLogin, the UIS accesstoken call and sessionLogout,
        // which makes three rows in total.
        ssoLogin(APP, name, PASSWORD);
        String token = (String) data(post("/manager/Oauth/accesstoken", "appkey", APP, "grant_type", "password", "username", name,
                "password", PASSWORD)).get("access_token");
        post("/manager/Oauth/sessionLogout", "token", token);

        // The optype and name are concatenated with || so that each row compares as a single
        // "optype:name" string.
        String sql = "select f_optype || ':' || f_name from sys_oplog where f_username = ? order by f_optype, f_name";
        List<String> rows = jdbc.queryForList(sql, String.class, name);
        // The rows may not be there yet when the HTTP calls return, so this polls up to 40 times,
        // 500 ms apart (about 20 seconds), and stops once three rows exist.
        for (int i = 0; i < 40 && rows.size() < 3; i++) {
            Thread.sleep(500);
            rows = jdbc.queryForList(sql, String.class, name);
        }
        // containsExactlyInAnyOrder also fails if an extra row was logged for this user.
        assertThat(rows).containsExactlyInAnyOrder("login:SSO登录", "login:登录系统获取授权", "loginout:单点登录退出");
    }

    /** 新用户(sys_user_catalog 中的用户类型)，密码 123456，返回其账号 */
    private String user(int catalog) {
        // One UUID serves as the f_id of the user, security and catalog rows, and its first 12
        // characters make the unique account name after "sso".
        String id = IdUtil.fastSimpleUUID();
        String name = "sso" + id.substring(0, 12);
        // The fixed values for status, kind, source and tenant are what every seeded user gets;
        // only the catalog varies.
        jdbc.update("insert into sys_user (f_id, f_name, f_aname, f_status, f_kind, f_source, f_createtime, f_tenantid) values (?, ?, ?, 1, 1, '10000', now(), '0')",
                id, name, name);
        jdbc.update("insert into sys_user_security (f_id, f_password, f_encrypt, f_createtime) values (?, ?, 'MD5', now())", id, PASSWORD);
        // The catalog argument becomes f_usercatalog; every call in this class passes 3.
        jdbc.update("insert into sys_user_catalog (f_id, f_userid, f_usercatalog) values (?, ?, ?)", id, id, catalog);
        return name;
    }

    /** SSO 登录页提交账号、密码和文本验证码 */
    private ResponseEntity<String> ssoLogin(String appId, String username, String password) {
        // A new captcha is fetched per call, and its uid and text are posted as uid and
        // vertifycode with the credentials.
        Map<String, Object> captcha = data(rest.getForObject("/login/captchaText.action", Map.class));
        return rest.postForEntity("/login", form("redirectUri", CB, "appId", appId, "username", username, "password", password,
                "uid", captcha.get("uid"), "vertifycode", captcha.get("text")), String.class);
    }

    /** 已登录(cookie TGC)再进登录页：带 code 重定向回 redirectUri，返回 code */
    private String ssoCode(String tgc) {
        ResponseEntity<String> redirect = rest.exchange("/login?redirectUri={r}&appId={a}", HttpMethod.GET, cookie("TGC=" + tgc), String.class, CB, APP);
        assertThat(redirect.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        return redirect.getHeaders().getLocation().toString().substring((CB + "?code=").length());
    }

    /**
     * Password grant for APP with SECRET and the shared PASSWORD; used both for seeded users and
     * for the existing admin account.
     */
    private Map<String, Object> passwordGrant(String username) {
        return post("/oauth2/access_token", "grantType", "password", "appId", APP, "appSecret", SECRET, "username", username, "password", PASSWORD);
    }

    /**
     * Takes the first Set-Cookie entry starting with "TGC=" and keeps the text from index 4 up to
     * the first ';'; for example, "TGC=abc; Path=/" gives "abc". It returns null when no TGC
     * cookie is among the headers.
     */
    private static String tgc(ResponseEntity<?> response) {
        return response.getHeaders().get(HttpHeaders.SET_COOKIE).stream().filter(c -> c.startsWith("TGC=")).findFirst()
                .map(c -> c.substring(4, c.indexOf(';'))).orElse(null);
    }

    /**
     * Builds a body-less request entity whose only header is the raw Cookie string, used with
     * exchange for GET requests.
     */
    private static HttpEntity<Void> cookie(String cookie) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.COOKIE, cookie);
        return new HttpEntity<>(headers);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> post(String url, Object... params) {
        return rest.postForObject(url, form(params), Map.class);
    }

    /**
     * Arguments alternate key, value; each value passes through String.valueOf, so 1 becomes "1"
     * and null becomes "null". An odd-length argument list runs past the end of the array.
     */
    private static MultiValueMap<String, String> form(Object... params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < params.length; i += 2) {
            form.add((String) params[i], String.valueOf(params[i + 1]));
        }
        return form;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<?, ?> body) {
        return (Map<String, Object>) body.get("data");
    }
}
