package com.garralin.jckj.biz.service.sys;

import com.garralin.jckj.biz.entity.SysGroup;
import com.garralin.jckj.biz.service.ISaasEntityService;
import com.github.yulichang.extension.mapping.base.MPJDeepService;

/**
 * 分组部门服务
 */
public interface SysGroupService extends MPJDeepService<SysGroup>, ISaasEntityService<SysGroup> {

}
