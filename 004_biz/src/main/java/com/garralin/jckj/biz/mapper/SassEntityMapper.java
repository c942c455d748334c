/*
 * MyBatis-Plus-Join mapper for SaasEntity; every method comes from the inherited base interface.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SaasEntity;
import com.github.yulichang.base.MPJBaseMapper;

public interface SassEntityMapper extends MPJBaseMapper<SaasEntity> {

}
