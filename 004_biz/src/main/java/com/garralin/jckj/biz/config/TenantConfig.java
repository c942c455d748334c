/*
 * Spring bean holding the sso.tenant.user-range setting, with Lombok-generated accessors.
 */
package com.garralin.jckj.biz.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class TenantConfig {
    /**
     * Falls back to 3 when the property is unset.
     */
    @Value("${sso.tenant.user-range:3}")
    private Integer tenantUserRange;
}
