/*
 * Captures MyBatis-Plus mapper writes for configured entity types and hands them to the SSO app
 * service once the work commits. After a matching BaseMapper write returns, afterSaveInTransaction
 * resolves the mapper's entity type, takes the written data from the first argument, and stores it
 * in the static syncDataMap under the current thread id. It then hands processAfterCommit to
 * SyncJckjDataHandler.executeAfterCommit, and that callback removes the thread's map and sends it
 * through syncSendAppData. Under active transaction synchronization, any completion other than
 * commit clears the thread's entries instead.
 */
package com.garralin.jckj.biz.aspect;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.jckj.biz.handler.SyncJckjDataHandler;
import com.garralin.jckj.biz.service.login.ISsoAppService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 同步用户、机构数据给鉴权
 */
@Aspect
@Component
@Order(99)
public class SyncJckjDataAspect {
    private static final Logger log = LoggerFactory.getLogger(SyncJckjDataAspect.class);

    /**
     * 保存事务方法的同步
     */
    private static final ConcurrentHashMap<String, Map<Pair<String, String>, Object>> syncDataMap = new ConcurrentHashMap<>();

    @Autowired
    private SyncJckjDataHandler syncJckjDataHandler;

    @Autowired
    private SyncDataProperties syncDataProperties;

    @Autowired
    private ISsoAppService ssoAppService;

    /**
     * Selection is by method name only, so select methods never trigger a sync.
     */
    @Pointcut("execution(* com.baomidou.mybatisplus.core.mapper.BaseMapper.*insert*(..)) " +
            "||execution(* com.baomidou.mybatisplus.core.mapper.BaseMapper.*update*(..)) " +
            "||execution(* com.baomidou.mybatisplus.core.mapper.BaseMapper.*delete*(..))")
    public void syncAopMethod() {
    }

    @AfterReturning(pointcut = "syncAopMethod()")
    public void afterSaveInTransaction(JoinPoint joinPoint) {
        // 通过 GenericTypeResolver 从 mapper 的 BaseMapper 泛型参数中解析实体类型
        Class<?>[] typeArguments = GenericTypeResolver.resolveTypeArguments(joinPoint.getTarget().getClass(), BaseMapper.class);
        // Mappers whose type argument cannot be resolved, or whose entity type is missing from
        // syncDataFilterClasses, are skipped.
        if (typeArguments != null && typeArguments.length > 0
                && ObjectUtil.contains(syncDataProperties.getSyncDataFilterClasses(), typeArguments[0])) {
            Object entity = getEntityFromArgs(joinPoint.getArgs());//作为参数
            if (entity != null) {
                MethodSignature signature = (MethodSignature) joinPoint.getSignature();
                String method = signature.getMethod().getName();

                // Grouping by thread id puts every write made on one thread before the callback
                // runs into the same map.
                String requestId = String.valueOf(Thread.currentThread().getId());
                if (ObjectUtil.isEmpty(syncDataMap.get(requestId))) {
                    syncDataMap.put(requestId, new HashMap<>());
                }
                // For example updateById on a User mapper stores under (updateById, User), so a
                // second updateById for User on that thread overwrites the first entity.
                syncDataMap.get(requestId).put(new Pair<>(method, typeArguments[0].getSimpleName()), entity);
                // A callback is registered on every intercepted write, not once per transaction.
                syncJckjDataHandler.executeAfterCommit(() -> processAfterCommit(requestId));
                // A rolled-back transaction drops its entries, so the thread's next commit does not
                // send them.
                if (TransactionSynchronizationManager.isSynchronizationActive()) {
                    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                        @Override
                        public void afterCompletion(int status) {
                            // An unknown status counts as not committed and also discards the map.
                            if (status != STATUS_COMMITTED) {
                                syncDataMap.remove(requestId);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Returns null when there are no arguments or the first argument is null, which leaves the
     * write unrecorded. An argument of exactly the LambdaQueryWrapper class is replaced by its
     * parameter map plus a sqlSegment entry holding its SQL fragment, and that put writes into the
     * wrapper's own map.
     */
    private Object getEntityFromArgs(Object[] args) {
        if (args != null && args.length > 0 && args[0] != null) {
            //获取第一个，作为target
            if (ObjectUtil.equal(args[0].getClass(), LambdaQueryWrapper.class)) {
                LambdaQueryWrapper<?> wrapper = (LambdaQueryWrapper<?>) args[0];
                Map<String, Object> paramNameValuePairs = wrapper.getParamNameValuePairs();
                paramNameValuePairs.put("sqlSegment", wrapper.getSqlSegment());
                return paramNameValuePairs;
            } else {
                return args[0];
            }
        }
        return null;
    }


    /**
     * 处理事务提交后的逻辑
     * 取出并清除临时数据后发送同步
     */
    private void processAfterCommit(String requestId) {
        Map<Pair<String, String>, Object> data = syncDataMap.get(requestId);
        syncDataMap.remove(requestId);
        ssoAppService.syncSendAppData(data);
    }
}
