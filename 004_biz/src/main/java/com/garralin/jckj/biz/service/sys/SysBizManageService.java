/*
 * Join-capable base service for SysBizManage records. It adds records for users given as one id
 * string under a manage id, and deletes by an id string with a transfer flag. It pages with a
 * filter string, and looks up a record by user or a SysManager by id and type.
 */
package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.dto.ManagerDTO;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysManager;
import com.github.yulichang.base.MPJBaseService;

public interface SysBizManageService extends MPJBaseService<SysBizManage> {

    boolean add(String userIds, String manageId);

    void delete(String ids, boolean transfer);

    IPage<SysBizManage> queryPage(String filterParam, Integer pageNum, Integer pageSize);

    SysBizManage queryByUserId(String userId);

    SysManager queryManager(String managerId, String type);

    SysManager addManager(ManagerDTO dto);

}
