package com.garralin.jckj.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.jckj.biz.entity.SysUserRegion;

import java.util.List;

/**
 * <p>
 * 用户行政区关联表服务类
 * </p>
 *
 */
public interface SysUserRegionService extends IService<SysUserRegion> {

   /**
    * 更新用户
    * @param userId
    * @param regionIds
    */
   void updateUserRegions(String userId, List<String> regionIds);

   /**
    * 批量保存
    * @param userRegions
    */
   void saveBatch(List<SysUserRegion> userRegions);

   /**
    * 根据区划删除用户
    * @param regionId
    * @param userIds
    */
   void removeByRegionUserIds(String regionId, List<String> userIds);
}
