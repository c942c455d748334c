/*
 * Gives static access to Spring beans and the application context through hutool's SpringUtil, for
 * code outside Spring injection.
 */
package com.garralin.jckj.base.support.spring;

import cn.hutool.extra.spring.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * 在非Spring管理的代码里获取bean（hutool的SpringUtil在bean工厂就绪时即已注册）
 */
public class SpringUtils {

    /**
     * 没有该类型的bean时返回null
     */
    public static <T> T getBean(Class<T> clazz) {
        return SpringUtil.getBeanFactory().getBeanProvider(clazz).getIfAvailable();
    }

    public static <T> List<T> getBeansOfType(Class<T> clazz) {
        // Copies the beans into a new list, so callers may change it freely.
        return new ArrayList<>(SpringUtil.getBeansOfType(clazz).values());
    }

    public static ApplicationContext getApplicationContext() {
        return SpringUtil.getApplicationContext();
    }
}
