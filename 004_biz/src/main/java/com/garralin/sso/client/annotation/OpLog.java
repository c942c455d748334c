package com.garralin.sso.client.annotation;

import com.garralin.sso.client.enums.OpTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志：标注的方法执行成功后记录一条操作日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OpLog {
    /**
     * 操作名称
     */
    String name();

    /**
     * 操作类型
     */
    OpTypeEnum opType();

    /**
     * 操作详情
     */
    String detail() default "";
}
