/*
 * Marks a field, or another annotation, whose database value must not repeat, carrying an optional
 * condition and an error message readable at runtime.
 */
package com.garralin.jckj.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段不能重复
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.ANNOTATION_TYPE})
public @interface TableFieldNoRepeat {
    String condition() default "";
    // Default message reads "duplicate content not allowed".
    String message() default "不允许重复内容";
}
