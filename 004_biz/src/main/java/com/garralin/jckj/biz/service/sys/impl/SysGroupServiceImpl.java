package com.garralin.jckj.biz.service.sys.impl;

import com.garralin.jckj.biz.entity.SysGroup;
import com.garralin.jckj.biz.mapper.SysGroupMapper;
import com.garralin.jckj.biz.service.sys.SysGroupService;
import com.github.yulichang.base.MPJBaseServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统组 服务实现类
 * </p>

 */
@Service
public class SysGroupServiceImpl extends MPJBaseServiceImpl<SysGroupMapper, SysGroup> implements SysGroupService {


}
