/*
 * Boots the whole application on a random port and probes one route per module to show that each
 * module's handlers and settings are loaded. Status codes are read through a plain
 * HttpURLConnection that does not follow redirects. A 302 from an SSO entry therefore counts as an
 * answer without contacting the outside sign-in host. One system is registered first so those
 * entries accept a localhost redirect.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;

/**
 * The application starts with PostgreSQL and Redis, with the handlers of every folder registered.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ApplicationContext context;

    @Test
    void uploadUrlAnswersJson() {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = rest.getForObject("/general/uploadUrl", Map.class);
        // The route answers a JSON map, checked through its data entry.
        assertThat(body).containsEntry("data", "");
    }

    @Test
    void everyFolderAnswers() throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> docs = rest.getForObject("/v3/api-docs", Map.class);
        // The API document lists paths with the /ns-jckj2 context prefix, while the requests below
        // use the template's root URI and give only the part after it.
        assertThat(docs.get("paths")).containsKeys("/ns-jckj2/sso/qrcode", "/ns-jckj2/general/uploadUrl",
                "/ns-jckj2/calogin/rest/calogin", "/ns-jckj2/gtySSO/notifyLogout");
        assertThat(status("/doc.html")).isEqualTo(200);
        assertThat(status("/sso/qrcode")).isEqualTo(200);                      // 001_garralin
        assertThat(status("/admin/monitor/log-queue-status")).isEqualTo(200);  // 004_biz
        AdminClient.registerSystem(rest, "http://localhost");
        String back = "/login?redirect_url=http%3A%2F%2Flocalhost%2F";
        assertThat(status("/bgjptSSO" + back)).isEqualTo(302);                 // 005_controller
        assertThat(status("/gtySSO" + back)).isEqualTo(302);                   // 006_gtdc
        // Placeholder certificate and name values are enough to get 200 from the CA login handler.
        assertThat(status("/calogin/rest/calogin?usercert=x&oauthname=x")).isEqualTo(200); // 007_hn
        assertThat(status("/wxworkSSO" + back)).isEqualTo(302);                // 009_controller
        assertThat(context.containsBean("DigitalGDConfig")).isTrue();           // 004_biz's settings
    }

    /** The status of a GET, redirects not followed (they lead to the outside sign-in hosts). */
    private int status(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(rest.getRootUri() + path).openConnection();
        // Not following redirects lets the 302 itself be checked.
        connection.setInstanceFollowRedirects(false);
        return connection.getResponseCode();
    }
}
