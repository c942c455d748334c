package com.garralin.jckj.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 请求是否需要校验权限
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ValidPermission
{
    /**
     * 菜单ID
     */
    String menu() default "";

    /**
     * 所属系统
     */
    int systemId() default 1;

    /**
     * 是否校验
     */
    boolean enable() default true;
}
