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
    * @param jsonArrayStr
    * @throws Exception
    */
   void bactchSaveWithJSON(String jsonArrayStr) throws Exception;

   /**
    * 判断用户是否有某个权限
    * @param appId
    * @param userId
    */
   boolean isValid(String appId, String userId);

   /**
    * page and size select one result page. The filter, the user name and the tel narrow the listed
    * limits; sortParam orders them.
    */
   IPage<SysUserLimit> queryPage(String filterParam, String sortParam, String username, String tel, int page, int size) throws Exception;
}
