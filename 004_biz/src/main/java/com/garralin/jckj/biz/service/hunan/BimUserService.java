/*
 * Declares BIM user persistence: the generic MyBatis-Plus CRUD operations plus one save method
 * that may throw.
 */
package com.garralin.jckj.biz.service.hunan;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.BimUser;

public interface BimUserService extends IService<BimUser> {
    /*
     * 保存bim的用户信息
     */
    public void saveBimUser(BimUser user) throws Exception;
}
