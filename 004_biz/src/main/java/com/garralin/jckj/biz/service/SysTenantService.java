package com.garralin.jckj.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenant;
import com.github.yulichang.base.MPJBaseService;

import java.util.List;

/**
 * Tenant operations on top of MPJBaseService, so the join-query methods are inherited too.
 * saveOrUp reports the result of the save.
 */
public interface SysTenantService extends MPJBaseService<SysTenant> {
    /**
     * 保存/编辑租户
     * @param sysTenant
     */
    boolean saveOrUp(SysTenant sysTenant);

    /**
     * 删除租户
     * @param id
     */
    void delete(String id);

    /**
     * 分页查询租户
     * @param filterParam
     * @param page
     * @param size
     * @return
     * @throws Exception
     */
    IPage<SysTenant> queryPage(String filterParam, Integer page, Integer size) throws Exception;

    /**
     * 查询租户下的所有部门
     * @param userId
     * @return
     */
    List<SysOrganization> queryTenantUserOrganizations(String userId);

    /**
     * 查询用户绑定的租户
     * @return
     */
    List<SysTenant> queryUserBindTenants(String userId);
}
