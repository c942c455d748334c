package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.github.yulichang.base.MPJBaseService;

/**
 * <p>
 * 职责权限服务类
 * </p>
 *
 */
public interface SysUserLimitService extends MPJBaseService<SysUserLimit> {

   /**
    * 保存员工权限表
    *
    * @param userLimit
    * @throws Exception
    */
   void saveOneLimit(SysUserLimit userLimit) throws Exception;

   /**
    * 批量保存员工权限表
    *
    * @param list
    * @throws Exception
    */
   void bactchSaveWithJSON(String list) throws Exception;

   /**
    * 判断用户是否有某个权限
    * @param userId
    * @param limitCode
    */
   boolean isValid(String userId, String limitCode);

   /**
    * page and size select one result page. The four filters narrow the listed limits by code,
    * organisation, user name and region.
    */
   IPage<SysUserLimit> queryPage(String limitCode, String organId, String userName, String regionId, int page, int size) throws Exception;
}
