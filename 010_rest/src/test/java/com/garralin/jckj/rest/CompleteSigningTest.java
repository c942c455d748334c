/*
 * Checks that a user saved through /user/save gets a completeness text from the integrity service,
 * and a new one on each update. It also checks that the handler's token refresh yields a new token
 * every time. The test points SyncDataProperties at a local IntegrityServer on a free port, with
 * its own app id and key. The three previous values are restored in finally, so other tests
 * sharing the Spring context see the original settings.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.handler.CompleteFillHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.IntegrityServer;

/**
 * Completeness signing: with the integrity service set (its stand-in on a free port), a user saved through
 * /user/save gets f_complete_text on insert and a new one on update.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CompleteSigningTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SyncDataProperties properties;
    @Autowired
    private CompleteFillHandler handler;

    @Test
    void signsUsersOnInsertAndUpdate() throws Exception {
        // Port 0 makes the integrity server take a free port, which is read back below.
        HttpServer server = IntegrityServer.start(0);
        // The properties bean is shared with the running application, so its old values are kept
        // here to be restored.
        String[] saved = {properties.getCompleteEncryptServer(), properties.getCompleteEncryptAppId(), properties.getCompleteEncryptSecretKey()};
        properties.setCompleteEncryptServer("http://localhost:" + server.getAddress().getPort());
        properties.setCompleteEncryptAppId("ns-jckj2");
        properties.setCompleteEncryptSecretKey("ns-jckj2-secret");
        try {
            AdminClient admin = AdminClient.login(rest, "admin");
            String name = "cs-" + IdUtil.fastSimpleUUID().substring(0, 8);
            assertThat(admin.post("/user/save", "name", name)).containsEntry("code", 200);
            // The text from the first save is kept so it can be compared with the text after the
            // update.
            Map<String, Object> row = jdbc.queryForMap("select f_id, f_complete_text from sys_user where f_name = ?", name);
            assertThat((String) row.get("f_complete_text")).isNotBlank();
            // Passing the id makes this save an update of the same row.
            assertThat(admin.post("/user/save", "id", row.get("f_id"), "name", name + "-2")).containsEntry("code", 200);
            assertThat(jdbc.queryForObject("select f_complete_text from sys_user where f_id = ?", String.class, row.get("f_id")))
                    .isNotBlank().isNotEqualTo(row.get("f_complete_text"));
            admin.post("/user/delete", "id", row.get("f_id"));

            // the scheduled refresh fetches a new token each time
            handler.refreshToken();
            String token = handler.getToken();
            handler.refreshToken();
            assertThat(handler.getToken()).isNotBlank().isNotEqualTo(token);
        } finally {
            properties.setCompleteEncryptServer(saved[0]);
            properties.setCompleteEncryptAppId(saved[1]);
            properties.setCompleteEncryptSecretKey(saved[2]);
            // The server is stopped after the properties are restored, even when an assertion
            // failed.
            server.stop(0);
        }
    }
}
