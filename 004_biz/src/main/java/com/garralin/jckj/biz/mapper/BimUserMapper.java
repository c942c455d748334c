/*
 * Spring repository mapper for BimUser that takes every query method from MPJBaseMapper and adds
 * none of its own.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.BimUser;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface BimUserMapper extends MPJBaseMapper<BimUser> {
}
