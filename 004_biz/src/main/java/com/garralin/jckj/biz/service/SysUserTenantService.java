package com.garralin.jckj.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTenantMenu;
import com.garralin.jckj.biz.entity.SysUserTenant;

import java.util.List;

/**
 * <p>
 * 用户和空间关联表 服务类
 * </p>
 *
 */
public interface SysUserTenantService extends IService<SysUserTenant> {

    /**
     * 租户绑定用户
     * @param userIds
     * @param tenantId
     * @param isAdmin
     */
    void addTenantUsers(String userIds, String tenantId, Integer isAdmin);

    /**
     * 租户删除用户
     * @param tenantId
     * @param userIds
     */
    void deleteTenantUsers(String tenantId, String userIds);

    /**
     * 租户绑定系统
     * @param tenantId
     * @param systemIds 系统id 多个以逗号分隔 1,2,3,4
     */
    void bindSystems(String tenantId, String systemIds);

    /**
     * 为租户绑定租户管理员所拥有的系统菜单
     *
     * @param tenantId
     * @param systemId
     * @param sysTenantMenus
     */
    void bindMenus(String tenantId, String systemId, List<SysTenantMenu> sysTenantMenus);

    /**
     * 租户解绑系统
     * @param tenantId
     * @param systemIds 系统id 多个以逗号分隔 1,2,3,4
     */
    void removeBindSystems(String tenantId, String systemIds);

    /**
     * 查询租户绑定的系统
     * @param tenantId
     */
    List<SysSystem> queryBindSystems(String tenantId);

    /**
     * 为租户管理员查询已绑定的系统目录及画面
     *
     * @param tenantId
     * @param systemId
     * @return
     */
    List<SysTenantMenu> queryBindMenus(String tenantId, String systemId);

    /**
     * 查询用户绑定的系统 （包含多租户）
     * @param userId
     * @return
     */
    List<SysSystem> queryBindSystemsByUserId(String userId);

    /**
     * 查询用户绑定的租户ids
     * @param userId
     * @return
     */
    List<String> queryTenantIdsByUserId(String userId);
}
