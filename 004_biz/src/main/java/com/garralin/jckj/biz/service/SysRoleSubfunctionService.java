package com.garralin.jckj.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysRoleSubfunction;

/**
 * <p>
 * 角色与子功能关联表 服务类
 * </p>
 *
 */
public interface SysRoleSubfunctionService extends IService<SysRoleSubfunction> {

}
