package com.garralin.jckj.biz.mapper;

import com.garralin.jckj.biz.entity.SysUserRegister;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * 用户注册表
 */
public interface SysUserRegisterMapper extends MPJBaseMapper<SysUserRegister> {

}
