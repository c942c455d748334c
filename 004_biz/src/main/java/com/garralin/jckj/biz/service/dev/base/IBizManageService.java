package com.garralin.jckj.biz.service.dev.base;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysBizManage;

/**
 * 兼容业务管理
 */
public interface IBizManageService extends IUserType {

    /**
     * 分页查询业务管理
     * @param filterParam
     * @param page
     * @param size
     * @return
     */
    IPage<SysBizManage> queryPage(String filterParam, Integer page, Integer size);

}
