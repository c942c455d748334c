/*
 * MyBatis-Plus-Join mapper that gives BaseEntity its inherited CRUD and join-query methods.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.BaseEntity;
import com.github.yulichang.base.MPJBaseMapper;

public interface BaseEntityMapper extends MPJBaseMapper<BaseEntity> {

}
