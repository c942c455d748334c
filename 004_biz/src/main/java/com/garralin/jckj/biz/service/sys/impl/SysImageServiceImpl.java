package com.garralin.jckj.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.biz.entity.SysImage;
import com.garralin.jckj.biz.mapper.SysImageMapper;
import com.garralin.jckj.biz.service.sys.SysImageService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统图片表 服务实现类
 * </p>
 
 */
@Service
public class SysImageServiceImpl extends ServiceImpl<SysImageMapper, SysImage> implements SysImageService {

}
