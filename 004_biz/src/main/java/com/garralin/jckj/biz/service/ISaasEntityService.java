/*
 * Default methods give entity services the current tenant, user and role level from the login and
 * tenant utilities, resolve the entity class T from the implementing class, and build filtered
 * query wrappers for it. wrapperEntity must run before an insert to stamp the tenant and creator
 * ids. buildLambdaWrapper depends on getClassT resolving T.
 */
package com.garralin.jckj.biz.service;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.BaseEntity;
import com.garralin.jckj.biz.entity.SaasEntity;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import org.springframework.core.ResolvableType;

/**
 * 多租户实体服务：当前租户、当前用户及其身份，以及新增前的租户和创建人填充
 */
public interface ISaasEntityService<T> {

    /**
     * 当前租户ID，"0" 为超级租户
     */
    default String getTenantId() {
        return TenantUtil.getTenantId();
    }

    /**
     * 当前用户身份
     */
    default RoleLevelEnum getUserLevel() {
        return LoginUtil.getUserLevel();
    }

    /**
     * 实现类在 ISaasEntityService 上给出的实体类型
     */
    @SuppressWarnings("unchecked")
    default Class<T> getClassT() {
        // Resolves T as bound on ISaasEntityService by the runtime class of the implementation,
        // using Spring's ResolvableType.
        return (Class<T>) ResolvableType.forClass(getClass()).as(ISaasEntityService.class).resolveGeneric(0);
    }

    /**
     * 新增前填充当前租户ID和创建人ID
     */
    default void wrapperEntity(T entity) {
        if (entity instanceof SaasEntity) {
            ((SaasEntity) entity).setTenantid(getTenantId());
        }
        // A separate if, not else-if: an entity that is both SaasEntity and BaseEntity gets both
        // ids, overwriting any values already set.
        if (entity instanceof BaseEntity) {
            ((BaseEntity) entity).setCreatorid(CommonLoginUserUtil.getUserId());
        }
    }

    default SysTenant getTenant() {
        return TenantUtil.getTenant();
    }

    default SsoUser getUser() {
        return CommonLoginUserUtil.getUser();
    }

    /**
     * 按过滤和排序参数构建查询条件，实现类按身份追加数据范围
     */
    default MPJLambdaWrapper<T> buildLambdaWrapper(String filterParam, String sortParam) {
        try {
            return new MPJQueryMapperUtil<T>().queryMapper(filterParam, sortParam, getClassT());
        } catch (Exception exception) {
            throw new ServiceException(exception);
        }
    }
}
