/*
 * Stores BIM user records, which carry only a primary key. Inserts happen only for ids not yet
 * stored, so saving the same id twice leaves one row. The class is @Transactional, so each public
 * call runs in a transaction.
 */
package com.garralin.jckj.biz.hn.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.hn.entity.BimUser;
import com.garralin.jckj.biz.hn.mapper.BimUserMapper;
import com.garralin.jckj.biz.hn.service.BimUserService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BIM预审用户信息 服务实现
 */
@Service
@Transactional
public class BimUserServiceImpl extends ServiceImpl<BimUserMapper, BimUser> implements BimUserService {

    /**
     * 保存BIM预审用户信息
     * @param bimUser
     * @throws Exception
     */
    @Override
    public void saveBimUser(BimUser bimUser) throws Exception {
        // 仅有主键，已存在时无可更新
        if (this.getById(bimUser.getId()) == null) {
            // A lookup followed by an insert. An existing row is left untouched because an id-only
            // record has nothing to update.
            this.save(bimUser);
        }
    }
}
