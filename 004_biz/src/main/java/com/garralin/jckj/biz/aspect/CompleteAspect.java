/*
 * Adds a text column named f_complete_text to the tables of the configured filter classes at
 * startup, then fills that value on entities before MyBatis-Plus mapper inserts and updates. The
 * startup step builds one ALTER statement per class that carries @TableName and runs them all in
 * one JDBC call. The advice resolves the mapper's entity type and continues only if that type is
 * in the configured list. For each call argument whose exact class is listed, it gets the text
 * from CompleteFillHandler and sets it through a reflective setCompleteText call. Spring creates
 * the bean only when the property jckj.complete-encrypt-enable is set to a value other than false.
 */
package com.garralin.jckj.biz.aspect;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.handler.CompleteFillHandler;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.GenericTypeResolver;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Aspect
@Order(100)
@Component
@ConditionalOnProperty(prefix = "jckj", name = "complete-encrypt-enable")
public class CompleteAspect {

    private static final Logger log = LoggerFactory.getLogger(CompleteAspect.class);

    private static final String UPDATE_SQL_FMT = "alter table if exists public.%s ADD if not exists f_complete_text text;";

    @Autowired
    private CompleteFillHandler completeFillHandler;

    @Autowired
    private SyncDataProperties syncDataProperties;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @PostConstruct
    public void updateDbTables(){
        // 创建表字段
        if(ObjectUtil.isNotEmpty(syncDataProperties.getCompleteFilterClasses())){
            List<String> sqlList = new ArrayList<>();
            syncDataProperties.getCompleteFilterClasses().forEach(e ->{
                TableName tableName = e.getAnnotation(TableName.class);
                if(tableName != null){
                    sqlList.add(String.format(UPDATE_SQL_FMT, tableName.value()));
                }
            });
            if(!sqlList.isEmpty()){
                // Each formatted statement already ends in ";", so joining with an empty separator
                // sends them all as one multi-statement string.
                jdbcTemplate.execute(String.join("", sqlList));
            }
        }
    }

    /**
     * Matches any BaseMapper method whose name contains insert or update, such as insert or
     * updateById.
     */
    @Pointcut("execution(* com.baomidou.mybatisplus.core.mapper.BaseMapper.*insert*(..)) " +
            "||execution(* com.baomidou.mybatisplus.core.mapper.BaseMapper.*update*(..))")
    public void fillCompleteAopMethod() {
    }

    @Before("fillCompleteAopMethod()")
    public void fillCompleteText(JoinPoint joinPoint) {
        try {
            // Reads T from the mapper class's BaseMapper<T>; the result is null when the type
            // cannot be resolved, and the advice then does nothing.
            Class<?>[] typeArguments  = GenericTypeResolver.resolveTypeArguments(joinPoint.getTarget().getClass(), BaseMapper.class);
            if(typeArguments != null && typeArguments.length > 0
                    && ObjectUtil.contains(syncDataProperties.getCompleteFilterClasses(), typeArguments[0])){
                // The class comparison is on the argument's own runtime class, so a wrapper,
                // collection or subclass instance passed to the mapper is not filled.
                for(Object arg : joinPoint.getArgs()) {
                    if(arg != null && ObjectUtil.contains(syncDataProperties.getCompleteFilterClasses(), arg.getClass())){
                        // The handler receives the mapper's entity simple name, not the argument's
                        // class name.
                        String completeText = completeFillHandler.getCompleteText(typeArguments[0].getSimpleName(), arg);
                        // The entity needs a public setCompleteText(String); without it the
                        // NoSuchMethodException is caught below.
                        arg.getClass().getMethod("setCompleteText", String.class).invoke(arg, completeText);
                    }
                }
            }

        } catch (Exception e) {
            log.error("填充数据完整性字段失败");
            // Throwing from @Before stops the mapper call, so an entity that cannot be filled is
            // never written.
            throw new RuntimeException(e);
        }
    }
}
