package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;


import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The application starts with PostgreSQL and Redis and answers the general upload-url route.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GeneralControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void uploadUrlAnswersJson() {
        @SuppressWarnings("unchecked")
        Map<String, Object> body = rest.getForObject("/general/uploadUrl", Map.class);
        assertThat(body).containsEntry("data", "");
    }
}
