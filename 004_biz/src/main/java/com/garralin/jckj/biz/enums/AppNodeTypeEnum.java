/*
 * Two node kinds with fixed int codes read through getValue: group is 1 and node is 2.
 */
package com.garralin.jckj.biz.enums;

public enum  AppNodeTypeEnum {

    /**分组*/
    group(1),
    /**节点*/
    node(2);

    private final int value;

    AppNodeTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
