/*
 * Maps each node type to a fixed integer read through getValue: group is 1 and node is 2.
 */
package com.garralin.jckj.biz.constatn;

public enum AppNodeType {
    group(1),
    node(2);

    private final int value;
    //定义一个构造函数
    AppNodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
