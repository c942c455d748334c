/*
 * Spring repository mapper for BimOrg that takes every query method from MPJBaseMapper and adds
 * none of its own.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.BimOrg;
import com.github.yulichang.base.MPJBaseMapper;

import org.springframework.stereotype.Repository;

@Repository
public interface BimOrgMapper extends MPJBaseMapper<BimOrg> {
}
