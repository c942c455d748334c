package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysImage;

/**
 * 系统图片服务类
 */
public interface SysImageService extends IService<SysImage> {

}
