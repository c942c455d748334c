package com.garralin.jckj.biz.hn.mapper;

import com.garralin.jckj.biz.hn.entity.BimUser;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

/**
 * BIM预审用户信息 dao
 */
@Repository
public interface BimUserMapper extends MPJBaseMapper<BimUser> {

}
