/*
 * Empty Spring configuration class that registers only when the property sso.enable is set to
 * true.
 */
package com.garralin.jckj.api.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(value = "sso.enable",havingValue = "true")
public class NsSsoConfig {
}
