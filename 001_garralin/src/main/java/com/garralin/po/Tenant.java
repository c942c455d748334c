/*
 * Lombok data holder pairing a tenant's id with its name.
 */
package com.garralin.po;

import lombok.Data;

/**
 * 租户
 */
@Data
public class Tenant {

    private String id;

    private String name;
}
