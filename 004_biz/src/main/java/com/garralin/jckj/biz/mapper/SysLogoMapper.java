/*
 * MyBatis-Plus-Join mapper for SysLogo; every method comes from the inherited base interface.
 */
package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysLogo;
import com.github.yulichang.base.MPJBaseMapper;

public interface SysLogoMapper extends MPJBaseMapper<SysLogo> {

}
