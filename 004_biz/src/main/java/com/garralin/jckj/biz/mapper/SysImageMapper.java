/*
 * MyBatis-Plus-Join mapper for SysImage; every method comes from the inherited base interface.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysImage;
import com.github.yulichang.base.MPJBaseMapper;

public interface SysImageMapper extends MPJBaseMapper<SysImage> {

}
