/*
 * Declares BIM org or department persistence: the generic MyBatis-Plus CRUD operations plus one
 * save method that may throw.
 */
package com.garralin.jckj.biz.service.hunan;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.BimOrg;

public interface BimOrgService extends IService<BimOrg> {
    /*
     * 保存bim的组织或部门信息
     */
    public void saveBimOrg(BimOrg org) throws Exception;
}
