package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysRegion;
import com.garralin.jckj.biz.entity.SysTenant;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;

/**
 * <p>
 * 租户 服务类
 * </p>
 *
 */
public interface SysTenantService extends MPJBaseService<SysTenant> {
    /**
     * 保存和修改租户信息
     *
     * @param tenantInfo 租户对象
     */
    boolean saveOrUp(SysTenant tenantInfo);

    /**
     * 删除
     * @param id 租户ID
     */
    void delete(String id);

    /**
     * 获取租户列表
     *
     * @param filterParam 过滤条件
     * @param pageNo      页码
     * @param pageSize    分页大小
     * @return 查询结果
     */
    IPage<SysTenant> queryPage(String filterParam, Integer pageNo, Integer pageSize) throws Exception;

    /** 获取该租户下的组织列表 */
    List<SysOrganization> queryOrganizations(String tenantId);

    /** 获取该租户下的区划列表 */
    List<SysRegion> queryRegions(String tenantId);

    /**
     * 根据租户标识查询租户信息
     *
     * @param tenantKey 租户标识
     * @return 租户对象
     */
    SysTenant queryByKey(String tenantKey);

    /**
     * 根据用户ID查询关联的租户列表
     *
     * @param userId 用户ID
     * @param isAdmin 为 true 时只返回用户直接关联的租户，否则再加上其组织绑定的租户
     * @return 租户列表
     */
    List<SysTenant> queryByUserId(String userId, boolean isAdmin);

}
