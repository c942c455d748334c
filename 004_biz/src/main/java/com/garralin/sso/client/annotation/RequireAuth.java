/*
 * Marks a class or method with the minimum user level it requires, and the mark is readable at
 * runtime. In RoleLevelEnum a lower level number means more authority.
 */
package com.garralin.sso.client.annotation;

import com.garralin.sso.client.enums.RoleLevelEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 访问权限：要求当前用户至少具备的用户级别，默认需登录的普通用户
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireAuth {
    // None, with level 0, stands for no check.
    RoleLevelEnum roleLevel() default RoleLevelEnum.commonUser;
}
