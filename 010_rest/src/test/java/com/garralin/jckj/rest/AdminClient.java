package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.crypto.SecureUtil;

import java.util.Map;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The admin front end as the management tests use it: logs in through /login/rest/app/login and calls the
 * routes with the token in the access_token header (and a tenant in access_tenant when set). A refused
 * call answers HTTP 500 with Spring's error body ("status": 500); an accepted one "code": 200.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class AdminClient {

    static final String PASSWORD = SecureUtil.md5("123456");

    private final TestRestTemplate rest;
    private final String token;
    private final String tenant;

    private AdminClient(TestRestTemplate rest, String token, String tenant) {
        this.rest = rest;
        this.token = token;
        this.tenant = tenant;
    }

    static AdminClient login(TestRestTemplate rest, String username) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("username", username);
        form.add("password", PASSWORD);
        Map body = rest.postForObject("/login/rest/app/login", form, Map.class);
        assertThat(body).as("login " + username).containsEntry("code", 200);
        return new AdminClient(rest, (String) body.get("token"), null);
    }

    AdminClient inTenant(String tenantId) {
        return new AdminClient(rest, token, tenantId);
    }

    Map<String, Object> get(String path, Object... kv) {
        UriComponentsBuilder uri = UriComponentsBuilder.fromUriString(path);
        for (int i = 0; i < kv.length; i += 2) {
            uri.queryParam((String) kv[i], kv[i + 1]);
        }
        return rest.exchange(uri.build().encode().toUri(), HttpMethod.GET, new HttpEntity<>(headers(null)), Map.class).getBody();
    }

    Map<String, Object> post(String path, Object... kv) {
        return exchange(path, HttpMethod.POST, form(kv), Map.class);
    }

    Map<String, Object> postJson(String path, Object body) {
        return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers(MediaType.APPLICATION_JSON)), Map.class).getBody();
    }

    <T> T exchange(String path, HttpMethod method, Object body, Class<T> type) {
        return entity(path, method, body, type).getBody();
    }

    /** The whole response, for a test that checks the status or the headers. */
    <T> ResponseEntity<T> entity(String path, HttpMethod method, Object body, Class<T> type) {
        return rest.exchange(path, method, new HttpEntity<>(body, headers(null)), type);
    }

    private HttpHeaders headers(MediaType type) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("access_token", token);
        if (tenant != null) {
            headers.set("access_tenant", tenant);
        }
        if (type != null) {
            headers.setContentType(type);
        }
        return headers;
    }

    static MultiValueMap<String, Object> form(Object... kv) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], kv[i + 1]);
        }
        return form;
    }

    /** Registers a system (sys_system) with this backend address: the login results may go to addresses of its origin. */
    static void registerSystem(TestRestTemplate rest, String backendUrl) {
        assertThat(login(rest, "admin").post("/system/save", "name", "cb " + backendUrl, "key", "cb-" + java.util.UUID.randomUUID(),
                "type", "1", "backendUrl", backendUrl)).containsEntry("code", 200);
    }

    static <T> T data(Map<String, Object> body) {
        assertThat(body).containsEntry("code", 200);
        return (T) body.get("data");
    }
}
