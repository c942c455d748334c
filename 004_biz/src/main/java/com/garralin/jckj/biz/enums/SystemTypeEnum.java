/*
 * Maps the system types Register and Construct to the int codes 1 and 2, read through getValue.
 */
package com.garralin.jckj.biz.enums;

public enum SystemTypeEnum {
    Register(1),
    Construct(2);
    private final int value;

    SystemTypeEnum(int value) {
        this.value=value;
    }

    public int getValue() {
        return value;
    }
}
