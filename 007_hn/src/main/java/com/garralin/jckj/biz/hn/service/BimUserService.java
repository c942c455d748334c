/*
 * Declares the user persistence service: IService CRUD on BimUser plus saveBimUser, which stores
 * one record.
 */
package com.garralin.jckj.biz.hn.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.hn.entity.BimUser;

public interface BimUserService extends IService<BimUser> {


    /**
     * 保存BIM预审用户信息
     * @param bimUser
     * @throws Exception
     */
    void saveBimUser(BimUser bimUser) throws Exception;
}
