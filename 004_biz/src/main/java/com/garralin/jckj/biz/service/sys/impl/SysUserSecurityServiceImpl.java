package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysUserSecurity;
import com.garralin.jckj.biz.mapper.SysUserSecurityMapper;
import com.garralin.jckj.biz.service.sys.SysUserSecurityService;

import org.springframework.stereotype.Service;

/**
* <p>
 * 用户安全信息service实现
* </p>
*/
@Service
public class SysUserSecurityServiceImpl extends ServiceImpl<SysUserSecurityMapper, SysUserSecurity> implements SysUserSecurityService {

}
