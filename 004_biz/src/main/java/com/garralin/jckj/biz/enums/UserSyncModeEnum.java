/*
 * User sync modes and their Integer codes: NO_SYNC is -1, SYNC is 0, API_PULL is 1 and PUSH is 2.
 */
package com.garralin.jckj.biz.enums;

public enum UserSyncModeEnum {

    NO_SYNC(-1),
    SYNC(0),
    API_PULL(1),
    PUSH(2);

    private final Integer value;

    UserSyncModeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
