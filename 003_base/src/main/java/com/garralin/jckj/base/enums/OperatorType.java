/*
 * Two operator kinds, WEB and MANAGE, with no extra fields or lookup.
 */
package com.garralin.jckj.base.enums;

/**
 * 操作人类别
 */
public enum OperatorType
{
    WEB,

    MANAGE,
}
