package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysMenuPath;

/**
 * FileName: SysMenuPathService
 **/
public interface SysMenuPathService extends IService<SysMenuPath> {

}
