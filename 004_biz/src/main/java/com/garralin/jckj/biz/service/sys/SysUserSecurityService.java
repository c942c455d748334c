package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUserSecurity;

/**
 * <p>
 * 用户安全设置表服务类
 * </p>
 *
 */
public interface SysUserSecurityService extends IService<SysUserSecurity> {

}
