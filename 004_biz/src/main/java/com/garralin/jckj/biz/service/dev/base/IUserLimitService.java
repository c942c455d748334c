package com.garralin.jckj.biz.service.dev.base;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUserLimit;

/**
 * 用户权限配置服务接口
 */
public interface IUserLimitService extends IUserType {

    /**
     * 查询用户权限配置记录
     * @param filterParam
     * @param sortParam
     * @param username
     * @param tel
     * @param page
     * @param size
     * @return
     */
    IPage<SysUserLimit> queryPage(String filterParam, String sortParam, String username, String tel, int page, int size);
}
