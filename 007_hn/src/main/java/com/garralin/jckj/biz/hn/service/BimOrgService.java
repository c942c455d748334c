/*
 * Declares the organization persistence service: IService CRUD on BimOrg plus saveBimOrg, which
 * stores one record.
 */
package com.garralin.jckj.biz.hn.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.hn.entity.BimOrg;

public interface BimOrgService extends IService<BimOrg> {


    /**
     * 保存BIM预审组织信息
     * @param bimOrg
     * @throws Exception
     */
    void saveBimOrg(BimOrg bimOrg) throws Exception;
}
