/*
 * Spring service for role-subfunction rows, relying on the generic MyBatis-Plus CRUD methods of
 * its base class with no added logic.
 */
package com.garralin.jckj.biz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysRoleSubfunction;
import com.garralin.jckj.biz.mapper.SysRoleSubfunctionMapper;
import com.garralin.jckj.biz.service.SysRoleSubfunctionService;

import org.springframework.stereotype.Service;

@Service
public class  SysRoleSubfunctionServiceImpl extends ServiceImpl<SysRoleSubfunctionMapper, SysRoleSubfunction> implements SysRoleSubfunctionService {

}
