/*
 * MyBatis-Plus auto-fill hook, registered as a Spring component, that stamps the current time onto
 * entities being persisted. Insert sets both create and update times, and update refreshes only
 * the update time. Each time is written under both a camel-case and an all-lowercase field name,
 * so entities using either spelling get filled.
 */
package com.garralin.jckj.biz.handler;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Component
public class MyMetaObjectHandler implements MetaObjectHandler   {

    @Override
    public void insertFill(MetaObject metaObject) {
        this.setFieldValByName("createTime", new Date(), metaObject);
        this.setFieldValByName("createtime", new Date(), metaObject);
        this.setFieldValByName("updateTime", new Date(), metaObject);
        this.setFieldValByName("updatetime", new Date(), metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        this.setFieldValByName("updateTime", new Date(), metaObject);
        this.setFieldValByName("updatetime", new Date(), metaObject);
    }
}
