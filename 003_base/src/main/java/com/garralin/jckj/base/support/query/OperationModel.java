/*
 * Lists filter operators, with short and long spellings of one operation side by side, e.g. LK and
 * LIKE.
 */
package com.garralin.jckj.base.support.query;

/**
 * 过滤条件的操作符，常量名即条件里写的操作码（MPJQueryMapperUtil / MyBatisQueryMapperUtils 按名称分支）
 */
public enum OperationModel {
    EQ, NE, GT, GE, LT, LE,
    LK, LIKE, NLK, NOTLIKE,
    BTW, BETWEEN, NOTBETWEEN, NOTBTW,
    LFK, LIKELEFT, RHK, LIKERIGHT,
    ISNULL, ISNOTNULL,
    IN, NOTIN
}
