package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.dto.ManagerDTO;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysManager;
import com.github.yulichang.base.MPJBaseService;

public interface SysBizManageService extends MPJBaseService<SysBizManage> {

    boolean add(String userId, String bizName);

    void delete(String bizManageId, boolean isDefault);

    IPage<SysBizManage> queryPage(String key, Integer pageNum, Integer pageSize);

    SysBizManage queryByUserId(String userId);

    SysManager queryManager(String bizManageId, String userId);

    SysManager addManager(ManagerDTO dto);

}
