package com.garralin.sso.client.enums;

/**
 * 操作类型，name() 存入操作日志的 optype
 */
public enum OpTypeEnum {
    add, del, update, login, loginout, search
}
