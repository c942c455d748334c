package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysMenuPath;
import com.garralin.jckj.biz.mapper.SysMenuPathMapper;
import com.garralin.jckj.biz.service.sys.SysMenuPathService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据包和菜单数据关联表 服务实现类
 * </p>
 
 */
@Service
public class SysMenuPathServiceImpl extends ServiceImpl<SysMenuPathMapper, SysMenuPath> implements SysMenuPathService {

}
