/*
 * Enum with a fixed int code per range, read with getValue and turned back into a constant by
 * getEnumByValue.
 */
package com.garralin.jckj.biz.enums;

/**
 * 租户用户范围（sso.tenant.user-range）：按组织、按行政区，或两者之一
 */
public enum TenantUserRangeEnum {
    /**组织*/
    ORG(1),
    /**行政区*/
    REGION(2),
    /**行政区或组织*/
    REGION_ORG(3);

    private final int value;

    TenantUserRangeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值返回 null
     */
    public static TenantUserRangeEnum getEnumByValue(Integer value) {
        for (TenantUserRangeEnum range : values()) {
            // The null check runs first so a null Integer is never unboxed; for example, 2 gives
            // REGION, while 4 or null gives null.
            if (value != null && range.value == value) {
                return range;
            }
        }
        return null;
    }
}
