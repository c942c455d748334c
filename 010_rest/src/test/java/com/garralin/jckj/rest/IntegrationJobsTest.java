/*
 * Drives the external login and sync integrations against the booted application and a set of
 * local stub servers. Calls go through Hutool HTTP to the real port with redirects off, so each
 * Location is checked or followed by hand. Small helpers share the work: form and plain-text
 * posts, JSON parsing and URL building. BIM calls send a JSON body SM4-encrypted under
 * hunan.BIM.secretKey. Tests seed and read state directly in the database and Redis, and some rely
 * on session cookies kept by Hutool's global cookie manager.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HtmlUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.cookie.GlobalCookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.jckj.biz.dto.UserSyncDTO;
import com.garralin.jckj.biz.service.dev.base.IUserSyncService;
import com.garralin.jckj.biz.service.dev.unity.UnityUtil;
import com.obbera.Codec.Sm4Cipher;

import java.math.BigInteger;
import java.net.BindException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Integration jobs through the running application, on the stand-ins of stubs/: WeChat, CA, Hunan IDP and BIM,
 * Qinghai SSO, GTY platform, BGJPT (through the user centre's page), WeCom and the gtdc user sync. Redirects are
 * not followed on their own: a test checks each Location, or calls it.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class IntegrationJobsTest {

    /**
     * The embedded server's random port, which url() combines with the /ns-jckj2 context path.
     */
    @LocalServerPort
    private int port;
    @Value("${hunan.BIM.secretKey}")
    private String bimSecretKey;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private StringRedisTemplate redis;

    /** The HTTP stand-ins, unless .ci/run has started them already. */
    @BeforeAll
    static void startStandIns() throws Exception {
        try {
            // A BindException means something already listens on the port, and the tests then use
            // that server as the stub.
            stubs.HunanIdp.start(8091);
        } catch (BindException e) {
            // already running
        }
        try {
            stubs.QinghaiSso.start(8092);
        } catch (BindException e) {
            // already running
        }
        try {
            stubs.UserCenterSso.start(8095);
        } catch (BindException e) {
            // already running
        }
    }

    @Test
    void wechatLoginGivesQrUrlWhoseStateIsReady() {
        // The data is an authorize URL, and its state parameter is pulled out to query the state's
        // status.
        JSONObject login = json(get("/wechat/login?back=http://x/cb"));
        String state = ReUtil.get("state=(\\w+)", login.getString("data"), 1);
        assertThat(login.getString("data")).startsWith("https://open.weixin.qq.com/connect/qrconnect?").contains("appid=ns-jckj2");
        // A state handed out by login reads "ready", while an unknown state reads "invalid".
        assertThat(json(get("/wechat/status?state=" + state)).getString("data")).isEqualTo("ready");
        assertThat(json(get("/wechat/status?state=none")).getString("data")).isEqualTo("invalid");
    }

    @Test
    void wechatBindTakesOnlyTheCodeSentToItsPhone() {
        String state = IdUtil.simpleUUID();
        // Seeds the scanned user's profile in Redis under wechat:user:<state> with a five-minute
        // expiry, where the bind step looks for it.
        redis.opsForValue().set("wechat:user:" + state, "{\"sex\":1,\"openid\":\"o" + state + "\",\"nickname\":\"wx\"}", 5, TimeUnit.MINUTES);
        String tel = "137" + RandomUtil.randomNumbers(8);
        // checkUser=false lets a code be sent to a phone that has no account. The code is then
        // read straight out of Redis under captcha:<uid>.
        String uid = json(get("/phoneLogin/getSmsCode?checkUser=false&phoneNumber=" + tel)).getJSONObject("data").getString("uid");
        String code = JSON.parseObject(redis.opsForValue().get("captcha:" + uid)).getString("verifyCode");
        // the code sent to one phone binds no other phone
        assertThat(post("/wechat/bind", "state", state, "phone", "136" + tel.substring(3), "uid", uid, "verifyCode", code).body()).contains("无效的验证码");
        // With the phone that received the code, the bind issues an access token.
        assertThat(json(post("/wechat/bind", "state", state, "phone", tel, "uid", uid, "verifyCode", code)).getJSONObject("data").getString("accessToken")).isNotBlank();
        // Both the registration row and the user row created by the bind are removed by openid.
        jdbc.update("delete from sys_user_register where f_wxopenid = ?", "o" + state);
        jdbc.update("delete from sys_user where f_wxopenid = ?", "o" + state);
    }

    @Test
    void caCertificateLogsInItsUserAndExpiredOneIsRefused() throws Exception {
        String code = RandomUtil.randomNumbers(18);
        String id = "ca" + RandomUtil.randomNumbers(10);
        // Seeds a user whose certificate code is the one written into the test certificate.
        jdbc.update("insert into sys_user (f_id, f_name, f_aname, f_certificate_code) values (?, ?, ?, ?)", id, id, "CA用户", code);
        long day = 86400000L;
        // A certificate valid from a day ago until a day ahead logs in as that user.
        JSONObject ok = json(post("/calogin/rest/calogin", "usercert", cert(code, -day, day), "oauthname", "ca"));
        assertThat(ok.getString("userId")).isEqualTo(id);
        assertThat(ok.getString("validateType")).isEqualTo("ca");
        assertThat(ok.getString("token")).isNotBlank();
        // A certificate whose validity ended a day ago is refused with the expiry message.
        JSONObject expired = json(post("/calogin/rest/calogin", "usercert", cert(code, -2 * day, -day), "oauthname", "ca"));
        assertThat(expired.getString("message")).isEqualTo("登录证书超过有效期，请联系管理员");
    }

    @Test
    void hunanBimPushesAndIdpLogin() {
        String name = "bim" + RandomUtil.randomNumbers(8);
        // The organization id is taken from the reply's uid and used by every later BIM call.
        JSONObject org = bim("/authCenter/OrgCreateService", "{\"bimRequestId\":\"r1\",\"orgname\":\"" + name + "\",\"parentId\":\"\"}");
        String orgId = org.getString("uid");
        assertThat(org.getString("resultCode")).isEqualTo("0");
        assertThat(bim("/authCenter/OrgUpdateService", "{\"bimOrgId\":\"" + orgId + "\",\"orgname\":\"" + name + "2\"}").getString("resultCode")).isEqualTo("0");
        assertThat(jdbc.queryForObject("select f_name from sys_organization where f_id = ?", String.class, orgId)).isEqualTo(name + "2");

        JSONObject user = bim("/authCenter/UserCreateService", "{\"bimRequestId\":\"r2\",\"username\":\"" + name + "\",\"alisname\":\"湖南\",\"orgid\":\"" + orgId + "\",\"sex\":\"1\"}");
        String userId = user.getString("uid");
        assertThat(user).containsEntry("bimRequestId", "r2").containsEntry("resultCode", "0");
        assertThat(bim("/authCenter/UserUpdateService", "{\"bimUid\":\"" + userId + "\",\"username\":\"" + name + "\",\"alisname\":\"湖南2\"}").getString("resultCode")).isEqualTo("0");
        assertThat(jdbc.queryForObject("select f_aname from sys_user where f_id = ?", String.class, userId)).isEqualTo("湖南2");
        // Deleting the organization while it still holds a user gives resultCode 500. The same
        // call succeeds further down once the user is gone.
        assertThat(bim("/authCenter/OrgDeleteService", "{\"bimOrgId\":\"" + orgId + "\"}").getString("resultCode")).isEqualTo("500");

        // The code is matched to a user by login name here, and by phone further down.
        JSONObject login = json(get("/authCenter/Login?code=" + name));
        assertThat(login).containsEntry("userId", userId).containsEntry("validateType", "sso");
        String token = login.getString("token");
        assertThat(json(post("/oauth2/query_access_token", "access_token", token)).getJSONObject("data").getJSONObject("user").getString("loginName")).isEqualTo(name);
        // A token can be logged out only once, and the second logout answers 500.
        assertThat(json(get("/authCenter/logout?accessToken=" + token)).getString("status")).isEqualTo("OK");
        assertThat(get("/authCenter/logout?accessToken=" + token).getStatus()).isEqualTo(500);
        String tel = "138" + RandomUtil.randomNumbers(8);
        jdbc.update("update sys_user set f_tel = ? where f_id = ?", tel, userId);
        assertThat(json(get("/authCenter/Login?code=" + tel))).containsEntry("userId", userId);
        // A code that matches no user gets an error body saying no user was found.
        assertThat(get("/authCenter/Login?code=nobody" + name).body()).contains("未查询到对应用户信息");

        assertThat(bim("/authCenter/UserDeleteService", "{\"bimUid\":\"" + userId + "\"}").getString("resultCode")).isEqualTo("0");
        assertThat(bim("/authCenter/OrgDeleteService", "{\"bimOrgId\":\"" + orgId + "\"}").getString("resultCode")).isEqualTo("0");
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_id = ?", Integer.class, userId)).isZero();
        // The body produced by EncryptionTesting?type=1 is posted raw to SchemaService, whose
        // schema lists account and organization.
        assertThat(JSON.parseObject(post("/authCenter/SchemaService", get("/authCenter/EncryptionTesting?type=1").body()).body())).containsKeys("account", "organization");
    }

    @Test
    void qinghaiCallbackRegistersTheUserThenLogsIn() {
        // The authorize step redirects to the Qinghai SSO stub on port 8092 with this
        // application's client id.
        assertThat(get("/qh/oauth2/authorize?redirect_uri=http://x/cb").header("Location")).startsWith("http://localhost:8092/sso/oauth/authorize?client_id=ns-jckj2");
        String name = "qh" + RandomUtil.randomNumbers(8);
        // Two callbacks with the same code must leave a single user, which the count below
        // confirms.
        for (int i = 0; i < 2; i++) {
            HttpResponse page = get("/qh/oauth2/callback/page?code=" + name);
            assertThat(page.getCookieValue("jckj-token")).isNotBlank();
            // The token is both set as the jckj-token cookie and appended to the redirect URL.
            assertThat(page.header("Location")).endsWith("?token=" + page.getCookieValue("jckj-token"));
        }
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_name = ?", Integer.class, name)).isEqualTo(1);
        // The JSON form of the callback returns the token directly in data.
        String token = json(get("/qh/oauth2/callback?code=" + name)).getString("data");
        assertThat(json(get("/qh/oauth2/user_info?access_token=" + token)).getJSONObject("data").getString("username")).isEqualTo(name);
    }

    @Test
    void gtyLoginPasswordLoginAndNotifyLogout() throws InterruptedException {
        GlobalCookieManager.getCookieManager().getCookieStore().removeAll(); // a new HTTP session
        AdminClient.registerSystem(rest, "http://x"); // the token goes only to this server's and the registered systems' addresses
        // A redirect to a host that is not registered is refused with 500.
        assertThat(get("/gtySSO/login?redirect_url=http://foreign.example/cb").getStatus()).isEqualTo(500);
        String authorize = get("/gtySSO/login?redirect_url=http://x/cb").header("Location");
        assertThat(authorize).contains("/gtySSO/loginProcessing?code=");
        // Calling the loginProcessing step gives a redirect that carries the token.
        String token = ReUtil.get("token=(\\w+)", get(authorize).header("Location"), 1);
        assertThat(token).isNotBlank();
        // the session now holds the platform user: straight back with its token
        assertThat(get("/gtySSO/login?redirect_url=http://x/cb").header("Location")).isEqualTo("http://x/cb?token=" + token);
        assertThat(get("/gtySSO/login?redirect_url=http://foreign.example/cb").getStatus()).isEqualTo(500);
        Thread.sleep(1000); // the session-created event reaches GacHttpSessionListener through Redis, asynchronously
        // notifyLogout ends the platform session, so the next login starts over at the authorize
        // step.
        assertThat(post("/gtySSO/notifyLogout", "access_token", token).body()).isEqualTo("OK");
        assertThat(get("/gtySSO/login?redirect_url=http://x/cb").header("Location")).contains("/gtySSO/loginProcessing?code=");

        // A password login with userSys=10001 logs in the user gtdcpw.
        assertThat(gtdcPasswordLogin("gtdcpw")).containsEntry("userId", "gtdcpw").containsEntry("status", "OK");
        // the password login keeps the platform user in the session, until the logout ends the session
        String gtdcToken = ReUtil.get("token=(\\w+)", get("/gtySSO/login?redirect_url=http://x/cb").header("Location"), 1);
        assertThat(json(get("/login/rest/logout?userSys=10001&token=" + gtdcToken)).getInteger("code")).isEqualTo(200);
        assertThat(get("/gtySSO/login?redirect_url=http://x/cb").header("Location")).contains("/gtySSO/loginProcessing?code=");
    }

    @Test
    void bgjptLoginThroughTheUserCentrePageAndWecomLogin() {
        AdminClient.registerSystem(rest, "http://x");
        assertThat(get("/bgjptSSO/login?redirect_url=http://foreign.example/cb").getStatus()).isEqualTo(500);
        // This runs twice with fresh phones, and each run must log in as the user created with
        // that phone.
        for (int i = 0; i < 2; i++) {
            String tel = "139" + RandomUtil.randomNumbers(8);
            // The user is created through BIM with the phone that the user-centre page will
            // submit.
            String userId = bim("/authCenter/UserCreateService", "{\"username\":\"bg" + tel + "\",\"tel\":\"" + tel + "\"}").getString("uid");
            String location = bgjptLogin(tel).header("Location");
            assertThat(location).startsWith("http://x/cb?token=");
            // The text after the last token= must resolve to the user created above.
            JSONObject token = json(post("/oauth2/query_access_token", "access_token", StrUtil.subAfter(location, "token=", true)));
            assertThat(token.getJSONObject("data").getJSONObject("user").getString("id")).isEqualTo(userId);
        }
        // A phone that no user has gives 500 and no redirect.
        HttpResponse unknown = bgjptLogin("130" + RandomUtil.randomNumbers(8));
        assertThat(unknown.getStatus()).isEqualTo(500);
        assertThat(unknown.header("Location")).isNull();

        // The redirect keeps the back URL fully encoded and passes the code on. The expected
        // Location uses localhost:8080, not the test port.
        assertThat(get("/wxworkSSO/login?redirect_url=" + URLUtil.encodeAll("http://x/cb?a=1&b=2") + "&code=c1").header("Location"))
                .isEqualTo("http://localhost:8080/ns-jckj2/wxworkSSO/loginProcessing?backUrl=http%3A%2F%2Fx%2Fcb%3Fa%3D1%26b%3D2&code=c1");
        // A back URL on a host that is not registered is refused.
        assertThat(get("/wxworkSSO/loginProcessing?code=c1&backUrl=http://foreign.example/cb").body()).contains("非法跳转地址");
    }

    /** /bgjptSSO/login, then the user centre's page (the stand-in) where the phone is given, then the callback. */
    private HttpResponse bgjptLogin(String tel) {
        // The login redirects to the user-centre page.
        String userCentre = get("/bgjptSSO/login?redirect_url=http://x/cb").header("Location");
        String page = get(userCentre).body();
        // The page carries backUrl HTML-escaped in a hidden input, so it is unescaped before being
        // URL-encoded again.
        String backUrl = HtmlUtil.unescape(ReUtil.get("name=\"backUrl\" value=\"([^\"]*)\"", page, 1));
        // Submitting the phone to the page's base URL redirects to the application's callback.
        String callback = get(StrUtil.subBefore(userCentre, "?", false) + "?phone=" + tel + "&backUrl=" + URLUtil.encodeAll(backUrl)).header("Location");
        // The callback points at localhost:8080/ns-jckj2, so it is rewritten to the test server's
        // base URL before the call.
        return get(callback.replace("http://localhost:8080/ns-jckj2", url("")));
    }

    @Test
    void gtdcUserSyncReplacesPlatformUsersOnly() {
        String name = "gtdc" + RandomUtil.randomNumbers(8);
        // The password login makes sure the platform user exists, so the sync has that user to
        // carry.
        gtdcPasswordLogin(name);
        // A user created through BIM rather than by the sync must still exist after the sync.
        String localId = bim("/authCenter/UserCreateService", "{\"username\":\"local" + RandomUtil.randomNumbers(8) + "\"}").getString("uid");
        // The sync service is chosen by the userSys id 10001.
        IUserSyncService sync = UnityUtil.getService(IUserSyncService.class, "10001");
        UserSyncDTO users = sync.getUserInfo();
        // The result is a message that starts by reporting how many were synced.
        assertThat(sync.syncUserInfo(users)).startsWith("总共同步了");
        assertThat(jdbc.queryForList("select f_name from sys_user where f_source = '10001'", String.class)).contains(name);
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_id = ?", Integer.class, localId)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from sys_organization where f_source = '10001'", Integer.class)).isPositive();
    }

    /**
     * Fetches a captcha from the server and sends its uid and text back, so the login passes the
     * captcha check.
     */
    private JSONObject gtdcPasswordLogin(String name) {
        JSONObject captcha = json(get("/login/captchaText.action")).getJSONObject("data");
        return json(get("/login/rest/login?userSys=10001&username=" + name + "&password=pw&uid=" + captcha.getString("uid") + "&code=" + captcha.getString("text")));
    }

    private JSONObject bim(String path, String json) {
        // Encrypts the JSON with SM4 under the BIM secret, posts it as plain text and parses the
        // JSON reply.
        return JSON.parseObject(post(path, new Sm4Cipher().encrypt(json, bimSecretKey)).body());
    }

    /**
     * Builds a self-signed RSA certificate valid from now+from to now+to milliseconds. It carries
     * idNumber, prefixed by "SF", in the extension shown, and is returned as Base64 of its DER
     * encoding.
     */
    private static String cert(String idNumber, long from, long to) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(new X509Principal("CN=test ca"));
        certificate.setSubjectDN(new X509Principal("CN=test user"));
        certificate.setNotBefore(new Date(System.currentTimeMillis() + from));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + to));
        certificate.setPublicKey(keys.getPublic());
        certificate.setSignatureAlgorithm("SHA256WithRSA");
        certificate.addExtension("2.16.840.1.113732.2", false, new DERUTF8String("SF" + idNumber));
        return Base64.getEncoder().encodeToString(certificate.generate(keys.getPrivate()).getEncoded());
    }

    private HttpResponse get(String path) {
        // Absolute URLs, such as those from Location headers, are used as given, and redirects are
        // never followed.
        return HttpRequest.get(path.startsWith("http") ? path : url(path)).setFollowRedirects(false).execute();
    }

    /**
     * Sends a raw text/plain body; the encrypted BIM payloads and the schema call use it.
     */
    private HttpResponse post(String path, String body) {
        return HttpRequest.post(url(path)).contentType("text/plain").body(body).execute();
    }

    /**
     * form alternates field name and value, so it must have an even length.
     */
    private HttpResponse post(String path, String... form) {
        HttpRequest request = HttpRequest.post(url(path));
        for (int i = 0; i < form.length; i += 2) {
            request.form(form[i], form[i + 1]);
        }
        return request.execute();
    }

    private String url(String path) {
        return "http://localhost:" + port + "/ns-jckj2" + path;
    }

    private static JSONObject json(HttpResponse response) {
        // Parses the response body as a fastjson object whatever the status, so error bodies can
        // be checked too.
        return JSON.parseObject(response.body());
    }
}
