/*
 * Registers through component scanning a bean-definition registry post-processor, which Spring
 * runs once bean definitions are loaded and before ordinary beans are created; both hooks have
 * empty bodies.
 */
package com.garralin.jckj.biz.config;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.stereotype.Component;

@Component
public class GlobalPreInitProcessor implements BeanDefinitionRegistryPostProcessor {

      @Override
      public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
      }

      /**
       * Spring calls this hook before postProcessBeanFactory, while definitions can still be added
       * or removed.
       */
      @Override
      public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {
      }
}
