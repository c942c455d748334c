/*
 * Drives the client-application features end to end against the application booted on a random
 * port. It mixes HTTP calls through TestRestTemplate with direct calls into the injected services
 * and JDBC checks on the tables. Tests that need an app register one with addApp, which posts
 * /app/addOne and reads id, key, appid and secret back from sys_app by key; they delete it again
 * through /app/batchDelete. Signed requests come from signed, which sets the gw-platform-* headers
 * and an HMAC-SHA256 over appid, nonce, timestamp and expires; request copies those headers into a
 * mock servlet request for direct checkSign calls. Form posts go through post, and data unwraps
 * the data entry of a response body.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.base.dto.ResponseDataBase;
import com.garralin.jckj.base.exception.SignException;
import com.garralin.jckj.base.support.RedisUtil;
import com.garralin.jckj.base.support.other.SignatureUtil;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.local.service.open.SignService;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Client-application jobs through the running application: app registry and change push, signed open API,
 * deprecated open API, UIS-compatible REST API and login, user-monitor proxies.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class ClientAppsTest {

    // The login endpoints are sent the MD5 hex digest of the admin password, never the plain text.
    private static final String ADMIN_PWD = SecureUtil.md5("123456");

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ISsoAppService ssoAppService;
    @Autowired
    private SignService signService;
    @Autowired
    private RedisUtil redisUtil;
    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Test
    void appRegistryCrudValidateAndCache() {
        // Eight random digits keep the key unique across runs, because addApp and several queries
        // below find the app by key alone.
        String key = "app" + RandomUtil.randomNumbers(8);
        Map<String, Object> app = addApp(key, null);
        String appid = (String) app.get("appid"), secret = (String) app.get("secret");
        // Registering an app also creates a sys_user row whose id is the app's key.
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_id = ?", Integer.class, key)).isEqualTo(1);
        // filterParam has the form field_OP_value, and the {f} template variable lets RestTemplate
        // URL-encode it. key_EQ_ matches this one key, so exactly one record is expected.
        Map page = data(rest.getForObject("/app/queryPage?page=1&size=10&filterParam={f}", Map.class, "key_EQ_" + key));
        assertThat((List<Map>) page.get("records")).singleElement().satisfies(r -> assertThat(r).containsEntry("appid", appid));
        assertThat((Map) data(rest.getForObject("/app/query/{id}", Map.class, appid))).containsEntry("name", "应用" + key);
        // an app on the second page has its business info too
        Map<String, Object> second = addApp(key + "b", null);
        // key_LK_ matches both key and key + "b". With size=1, page 2 holds one of them, and the
        // check is that a record on a later page still carries bizInfo.
        Map page2 = data(rest.getForObject("/app/queryPage?page=2&size=1&filterParam={f}", Map.class, "key_LK_" + key));
        assertThat((List<Map>) page2.get("records")).singleElement().satisfies(r -> assertThat(r.get("bizInfo")).isNotNull());
        // The second app is removed at once, so the rest of the test deals only with the first.
        post("/app/batchDelete", "ids", second.get("id"));
        Map<String, Object> change = new HashMap<>();
        change.put("name", "改名" + key);
        change.put("key", key);
        // The update changes only the name. The secret must survive it, and it is read back below
        // under the field name appsercet as the API spells it.
        assertThat(rest.postForObject("/app/updateOne/{id}", change, Map.class, app.get("id"))).containsEntry("code", 200);
        assertThat((Map) data(rest.getForObject("/app/query/{id}", Map.class, appid)))
                .containsEntry("name", "改名" + key).containsEntry("appsercet", secret);

        // A successful validate(appid, secret) is cached in Redis under
        // sso:app:validate:<appid>:<secret>, checked two lines down. A wrong secret yields the
        // message shown instead.
        assertThat(ssoAppService.validate(appid, secret).isSuccess()).isTrue();
        assertThat(ssoAppService.validate(appid, "wrong").getMessage()).isEqualTo("appSecret有误");
        assertThat(redisUtil.get("sso:app:validate:" + appid + ":" + secret)).isEqualTo("success");
        // The request form of validate reads the appid and appsecret headers. It leaves the secret
        // in Redis under the bare appid as its key.
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addHeader("appid", appid);
        req.addHeader("appsecret", secret);
        assertThat(ssoAppService.validate(req)).isTrue();
        assertThat(redisUtil.get(appid)).isEqualTo(secret);

        // Deleting the app must also drop the cached validation entry, so the deleted app's secret
        // can no longer be accepted from Redis.
        assertThat(post("/app/batchDelete", "ids", app.get("id"))).containsEntry("code", 200);
        assertThat(ssoAppService.exists(appid)).isFalse();
        assertThat(redisUtil.get("sso:app:validate:" + appid + ":" + secret)).isNull();
    }

    @Test
    void userWritesArePushedToAppCallbacks() throws Exception {
        // Each callback the application makes is queued as {appid header, appsecret header, body}.
        BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // the callback URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cb", ex -> {
            received.add(new String[]{ex.getRequestHeaders().getFirst("appid"), ex.getRequestHeaders().getFirst("appsecret"),
                    IoUtil.readUtf8(ex.getRequestBody())});
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            // Only this app has a callback URL, so only it receives pushes.
            Map<String, Object> app = addApp("push" + RandomUtil.randomNumbers(8), "http://127.0.0.1:" + server.getAddress().getPort() + "/cb");
            String other = "push" + RandomUtil.randomNumbers(8);
            // Registering a second app inserts a sys_user row, and that insert is what must be
            // pushed to the first app's callback.
            Map<String, Object> otherApp = addApp(other, null);
            String[] push;
            // Earlier pushes, such as the one for the first app's own user, may arrive first. The
            // loop skips them until a body names the other key, and it fails if nothing arrives
            // within ten seconds.
            do {
                push = received.poll(10, TimeUnit.SECONDS);
                assertThat(push).isNotNull();
            } while (!push[2].contains(other));
            // The push carries the receiving app's own appid and secret as its credentials.
            assertThat(push[0]).isEqualTo(app.get("appid"));
            assertThat(push[1]).isEqualTo(app.get("secret"));
            // The body is JSON whose "array" holds change records, each with method, entityName
            // and data.
            assertThat(JSONUtil.parseObj(push[2]).getJSONArray("array")).anySatisfy(e -> assertThat((Map) e)
                    .containsEntry("method", "insert").containsEntry("entityName", "SysUser").containsKey("data"));
            // a rolled-back write is not sent with the thread's next commit
            String gone = "gone" + RandomUtil.randomNumbers(8);
            SysUser kept = new SysUser();
            kept.setId("kept" + RandomUtil.randomNumbers(8));
            kept.setName(kept.getId());
            // There are two separate transactions on the same thread. The first deletes an id and
            // is marked rollback-only; the second inserts kept and commits.
            TransactionTemplate tx = new TransactionTemplate(transactionManager);
            tx.executeWithoutResult(s -> {
                // gone was never inserted, so the delete matches nothing. What matters is that the
                // recorded change is discarded with the rollback.
                sysUserMapper.deleteById(gone);
                s.setRollbackOnly();
            });
            tx.executeWithoutResult(s -> sysUserMapper.insert(kept));
            // The test waits for the push that carries kept, and that push must not also carry the
            // rolled-back delete of gone.
            do {
                push = received.poll(10, TimeUnit.SECONDS);
                assertThat(push).isNotNull();
            } while (!push[2].contains(kept.getId()));
            assertThat(push[2]).doesNotContain(gone);
            sysUserMapper.deleteById(kept.getId());
            post("/app/batchDelete", "ids", app.get("id") + "," + otherApp.get("id"));
        } finally {
            // stop(0) shuts the callback server down without delay, and the finally block makes it
            // run even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void signedOpenApiAnswersWithAppToken() throws Exception {
        Map<String, Object> app = addApp("open" + RandomUtil.randomNumbers(8), null);
        String appid = (String) app.get("appid"), secret = (String) app.get("secret");
        // getAppAccessToken answers a signed request with the app's own admin user, whose id
        // equals the app key.
        Map token = openApi("/getAppAccessToken", appid, secret);
        assertThat(token).containsEntry("success", true);
        assertThat((Map) ((Map) token.get("data")).get("user")).containsEntry("id", app.get("key"));
        // Each path becomes a signed POST under /openAPI/rest, and any query string rides on the
        // path.
        for (String path : Arrays.asList("/getOrgs", "/getRegions", "/getRoles", "/getUsers?page=1&size=5",
                "/getUserPhoneByUsername?username=admin")) {
            assertThat(openApi(path, appid, secret)).as(path).containsEntry("code", 200).containsKey("data");
        }

        // encryptResult replaces data with a ciphertext string. The test decrypts it on its own to
        // fix the scheme.
        ResponseDataBase answer = new ResponseDataBase();
        answer.put("data", Arrays.asList("a", "b"));
        String encrypted = (String) signService.encryptResult(answer, secret).get("data");
        // The SM3 digest of the secret is 32 bytes. Bytes 0–15 become the SM4 key and bytes 16–31
        // the CBC IV.
        byte[] h = SmUtil.sm3().digest(secret);
        SM4 sm4 = new SM4(Mode.CBC, Padding.PKCS5Padding, Arrays.copyOfRange(h, 0, 16), Arrays.copyOfRange(h, 16, 32));
        // The plaintext is the JSON text of the list.
        assertThat(sm4.decryptStr(encrypted)).isEqualTo("[\"a\",\"b\"]");
        post("/app/batchDelete", "ids", app.get("id"));
    }

    @Test
    void signatureCheckRefusesWrongExpiredAndUnknown() throws Exception {
        Map<String, Object> app = addApp("sign" + RandomUtil.randomNumbers(8), null);
        String appid = (String) app.get("appid"), secret = (String) app.get("secret");
        // All signatures share one now, so their ages are exact offsets from it.
        long now = System.currentTimeMillis();
        // A fresh signature with a 60000 ms window passes, and the result names the signing app.
        assertThat(signService.checkSign(request(signed(appid, secret, now, 60000))).getAppid()).isEqualTo(appid);
        // once is checked twice. Its nonce is remembered after the first check, so the second use
        // is refused as already used.
        HttpHeaders once = signed(appid, secret, now, 60000);
        signService.checkSign(request(once));
        assertThatThrownBy(() -> signService.checkSign(request(once))).isInstanceOf(SignException.class).hasMessage("签名已使用");
        // A signature one hour old is refused as expired even though its expires value is huge
        // (6000000000 ms). A large expires therefore does not stretch the window without bound.
        assertThatThrownBy(() -> signService.checkSign(request(signed(appid, secret, now - 3600000, 6000000000L))))
                .isInstanceOf(SignException.class).hasMessage("签名已过期");
        // A signature made with another secret does not match the stored one.
        assertThatThrownBy(() -> signService.checkSign(request(signed(appid, "wrong-secret", now, 60000))))
                .isInstanceOf(SignException.class).hasMessage("签名信息不正确");
        // A signature two minutes old with a one-minute window is expired.
        assertThatThrownBy(() -> signService.checkSign(request(signed(appid, secret, now - 120000, 60000))))
                .isInstanceOf(SignException.class).hasMessage("签名已过期");
        // An unknown appid is refused with its own message.
        assertThatThrownBy(() -> signService.checkSign(request(signed("gw-unknown", secret, now, 60000))))
                .hasMessage("appId不存在");
        // Over HTTP, a failed signature check comes back as status 500.
        assertThat(rest.exchange("/openAPI/rest/getAppAccessToken", HttpMethod.POST,
                new HttpEntity<>(signed(appid, "wrong-secret", now, 60000)), Map.class).getStatusCodeValue()).isEqualTo(500);
        post("/app/batchDelete", "ids", app.get("id"));
    }

    @Test
    void uisRestApiAnswersForTenantAdmin() {
        // adminToken logs admin in through a temporary app and returns the access token.
        String token = adminToken();
        // The UIS-style endpoints take the token as a form field.
        assertThat((List<Map>) data(post("/rest/user/getUserInfo", "token", token)))
                .singleElement().satisfies(u -> assertThat(u).containsEntry("id", "1").containsEntry("name", "admin"));
        assertThat((List<Map>) data(post("/rest/user/getSimpleUserInfo", "token", token, "userId", "1"))).hasSize(1);
        // aname is the display name, and admin's is expected to be the one shown.
        assertThat((List<Map>) data(post("/rest/user/getUserList", "token", token, "filterParam", "name_EQ_admin")))
                .singleElement().satisfies(u -> assertThat(u).containsEntry("aname", "超级管理员"));
        String org = "uis" + RandomUtil.randomNumbers(8);
        // A pid of -1 makes a root organization, and its id is then read back from the table by
        // its unique name.
        post("/organization/save", "token", token, "name", org, "pid", "-1");
        String orgId = jdbc.queryForObject("select f_id from sys_organization where f_name = ?", String.class, org);
        post("/organization/save", "token", token, "name", org + "c", "pid", orgId);
        // getOrgTree for the parent gives the parent with its one child nested under children.
        // getOrgInfo below gives both as a flat list of two.
        assertThat((List<Map>) data(post("/rest/org/getOrgTree", "token", token, "pid", orgId))).singleElement()
                .satisfies(o -> assertThat((List<Map>) o.get("children")).singleElement()
                        .satisfies(c -> assertThat(c).containsEntry("name", org + "c")));
        assertThat((List<Map>) data(post("/rest/org/getOrgInfo", "token", token, "pid", orgId))).hasSize(2);
        // Both organizations share the name prefix, so a LIKE on org% collects them both for
        // deletion.
        post("/organization/batchDelete", "token", token, "ids", String.join(",",
                jdbc.queryForList("select f_id from sys_organization where f_name like ?", String.class, org + "%")));
        // roleId "none" matches no role, so these calls only check that each endpoint answers 200.
        for (String path : Arrays.asList("/rest/role/queryTree", "/rest/role/list", "/rest/role/users")) {
            assertThat(post(path, "token", token, "roleId", "none")).as(path).containsEntry("code", 200);
        }

        String key = "uis" + RandomUtil.randomNumbers(8);
        Map<String, Object> app = addApp(key, null);
        // The app's admin user has the key as its id, so its security row is found by key.
        String before = jdbc.queryForObject("select f_password from sys_user_security where f_id = ?", String.class, key);
        // modify takes the new password as an MD5 hex string. The test only checks that the stored
        // value changed.
        assertThat(post("/rest/user/modify", "token", token, "id", key, "password", SecureUtil.md5("new-pwd"))).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select f_password from sys_user_security where f_id = ?", String.class, key)).isNotEqualTo(before);
        post("/app/batchDelete", "ids", app.get("id"));
    }

    @Test
    void oauthManagerLogsInAndOut() {
        // under the server's own app (sso.app.id / sso.app.secret, seeded by V3)
        Map login = data(post("/manager/Oauth/accesstoken", "appkey", "ns-jckj2", "grant_type", "password", "username", "admin",
                "password", ADMIN_PWD));
        // The login answer carries userid, username, access_token and expires_in.
        assertThat(login).containsEntry("userid", "1").containsEntry("username", "admin").containsKey("expires_in");
        // After logout the token no longer resolves, and query_access_token answers with null
        // data.
        assertThat(post("/manager/Oauth/sessionLogout", "token", login.get("access_token"))).containsEntry("code", 200);
        assertThat(post("/oauth2/query_access_token", "access_token", login.get("access_token"))).containsEntry("data", null);
    }

    @Test
    void oldOpenApiAndUserMonitorAnswer() {
        String token = adminToken(), name = "open" + RandomUtil.randomNumbers(8);
        // /user/save takes the token in the query string and the fields as a form.
        assertThat(post("/user/save?token=" + token, "name", name, "aname", "开放接口用户")).containsEntry("code", 200);
        // The deprecated /openapi endpoints are read here without any token.
        assertThat((List<Map>) ((Map) data(rest.getForObject("/openapi/user/queryPage?page=1&size=5&filterParam=name_EQ_" + name, Map.class)))
                .get("records")).singleElement().satisfies(u -> assertThat(u).containsEntry("aname", "开放接口用户"));
        assertThat((List<Map>) ((Map) data(rest.getForObject("/openapi/tenant/queryPage?page=1&size=5", Map.class))).get("records"))
                .anySatisfy(t -> assertThat(t).containsEntry("key", "system"));
        for (String path : Arrays.asList("/usermonitor/organization/queryCount", "/usermonitor/role/queryCount",
                "/usermonitor/syslog/queryPage?page=1&size=5")) {
            // token is appended with ? or & depending on whether the path already has a query
            // string.
            assertThat(rest.getForObject(path + (path.contains("?") ? "&" : "?") + "token=" + token, Map.class)).as(path)
                    .containsEntry("code", 200);
        }
        // For cleanup, the user's id is looked up by its unique name.
        post("/user/batchDelete?token=" + token, "ids", jdbc.queryForObject("select f_id from sys_user where f_name = ?", String.class, name));
    }

    /** 登记应用（其管理员用户随之建立），返回 id、key、appid、secret */
    private Map<String, Object> addApp(String key, String callback) {
        // callback may be null, in which case the app receives no pushes.
        Map<String, Object> app = new HashMap<>();
        app.put("name", "应用" + key);
        app.put("key", key);
        app.put("callback", callback);
        assertThat(rest.postForObject("/app/addOne", app, Map.class)).containsEntry("code", 200);
        // The columns are aliased so callers use plain keys; f_appsercet becomes secret.
        // queryForMap throws unless exactly one row has this key.
        return jdbc.queryForMap("select f_id as id, f_key as key, f_appid as appid, f_appsercet as secret from sys_app where f_key = ?", key);
    }

    /** 超级管理员经令牌接口（一个新登记的应用）登录所得的 access token */
    private String adminToken() {
        // Eight characters of a random UUID keep this key from clashing with the keys of other
        // tests.
        Map<String, Object> app = addApp("tok" + IdUtil.fastSimpleUUID().substring(0, 8), null);
        Map token = post("/oauth2/access_token", "grantType", "password", "appId", app.get("appid"), "appSecret", app.get("secret"),
                "username", "admin", "password", ADMIN_PWD);
        // The temporary app is deleted as soon as the token is issued, and callers go on using the
        // token afterwards.
        post("/app/batchDelete", "ids", app.get("id"));
        return (String) ((Map) token.get("data")).get("accessToken");
    }

    // Builds headers for the signed open API. The sign is an HMAC-SHA256 keyed by secret over
    // "appid;nonce;timestamp;expires", with timestamp and expires in milliseconds. A fresh nonce
    // on each call keeps every header set single-use.
    private static HttpHeaders signed(String appid, String secret, long timestamp, long expires) {
        String nonce = IdUtil.randomUUID();
        HttpHeaders headers = new HttpHeaders();
        headers.set("gw-platform-appId", appid);
        headers.set("gw-platform-algorithm", "HmacSHA256");
        headers.set("gw-platform-nonce", nonce);
        headers.set("gw-platform-timestamp", String.valueOf(timestamp));
        headers.set("gw-platform-expires", String.valueOf(expires));
        headers.set("gw-platform-sign", SignatureUtil.generateSignature(
                String.format("%s;%s;%s;%s", appid, nonce, timestamp, expires), secret, "HmacSHA256"));
        return headers;
    }

    private static MockHttpServletRequest request(HttpHeaders headers) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        // Only the first value of each header is copied, which is enough because signed sets one
        // value per header.
        headers.forEach((k, v) -> req.addHeader(k, v.get(0)));
        return req;
    }

    // Sends a signed POST with a one-minute window starting now, and returns the body whatever the
    // status.
    private Map openApi(String path, String appid, String secret) {
        return rest.exchange("/openAPI/rest" + path, HttpMethod.POST,
                new HttpEntity<>(signed(appid, secret, System.currentTimeMillis(), 60000)), Map.class).getBody();
    }

    // kv alternates field name and value, so it must have an even length.
    private Map post(String url, Object... kv) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], kv[i + 1]);
        }
        return rest.postForObject(url, form, Map.class);
    }

    // Asserts that data is present, though its value may be null, then casts it to whatever type
    // the caller expects.
    private static <T> T data(Map body) {
        assertThat(body).containsKey("data");
        return (T) body.get("data");
    }
}
