/*
 * Stores per-user access limits per application and answers whether a user may use an app.
 * saveOneLimit upserts one row per user and app id, refusing super administrators, then drops the
 * related Redis entries. isValid reads a cached "1" or "0" first. On a miss it scans the user's
 * rows for active blacklist entries on that app or on the "-1" all-apps id, then caches the
 * answer.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.support.RedisUtil;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserLimit;
import com.garralin.jckj.biz.mapper.SysUserLimitMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserLimitService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.sys.SysUserLimitService;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUserLimitServiceImpl extends MPJBaseServiceImpl<SysUserLimitMapper, SysUserLimit> implements
         SysUserLimitService {

    /**
     * Value of limittype that marks a blacklist row; only this type affects isValid.
     */
    private final int const_blacklist=1;
    private final int const_whitelist=2;

    // 缓存相关常量
    private static final String USER_BLACKLIST_CACHE_PREFIX = "sso:user:blacklist:";
    /**
     * Lifetime passed to redisUtil.set for cached answers; it bounds how long a result can lag
     * behind limit rows changed without clearing the cache.
     */
    private static final long BLACKLIST_CACHE_TTL = 300L;
    private static final String CACHE_HIT_VALID = "1"; // 缓存命中：有效
    private static final String CACHE_HIT_INVALID = "0"; // 缓存命中：无效

    @Autowired
    IUnityUserService unityUserService;
    @Autowired
    IUnityUserLimitService unityUserLimitService;
    
    
    @Autowired
    private RedisUtil redisUtil;
    
    
  

    @Override
    public void saveOneLimit(SysUserLimit userLimit) throws Exception {
        String userId=userLimit.getUserid();
      // A user that cannot be found is not rejected; super administrators are refused whatever the
      // limit type.
      SysUser sysUser=  unityUserService.query(userId);
      if(sysUser!=null ){
          if(sysUser.getCatalog().intValue()==RoleLevelEnum.superAdmin.getValue())
          {
              throw new Exception("超级管理员不能加入黑名单");
          }
      }
      // A row counts as new unless its id is set and found. New rows are matched on user and app,
      // so saving a second limit for the same pair updates the first instead of adding one;
      // createtime is set only for a true insert.
      boolean isNew=true;
      if(StrUtil.isNotBlank(userLimit.getId())){
          isNew=getById(userLimit.getId())==null;
      }

      if(isNew){
          LambdaQueryWrapper<SysUserLimit> queryWrapper=Wrappers.lambdaQuery();
          queryWrapper.eq(SysUserLimit::getUserid,userLimit.getUserid());
          queryWrapper.eq(SysUserLimit::getAppid,userLimit.getAppid());
          queryWrapper.last(" limit 1");
          SysUserLimit existLimit= getOne(queryWrapper);
          if(existLimit!=null){
              //更新，不是新增
              userLimit.setId(existLimit.getId());
          }else{
              userLimit.setCreatetime(new Date());
          }
      }
      saveOrUpdate(userLimit);
      // 黑名单变更时清除缓存
      clearBlacklistCache(userLimit.getAppid(), userLimit.getUserid());
    }

    /**
     * 清除黑名单缓存
     * @param appId 应用ID
     * @param userId 用户ID
     */
    private void clearBlacklistCache(String appId, String userId) {
        // Failures here are logged and not raised, so the save still succeeds and old cached
        // answers can last until their TTL.
        try {
            // 清除指定应用的缓存
            String cacheKey = USER_BLACKLIST_CACHE_PREFIX + appId + ":" + userId;
            redisUtil.del(cacheKey);
            
            // 清除全局限制的缓存
            String globalCacheKey = USER_BLACKLIST_CACHE_PREFIX + "-1:" + userId;
            redisUtil.del(globalCacheKey);

            // 全局限制(-1)对所有应用生效，清除该用户各应用的缓存
            if ("-1".equals(appId)) {
                // Global rows affect every app, so for app id "-1" this user's per-app entries are
                // also deleted by key pattern.
                redisUtil.delByKeys(USER_BLACKLIST_CACHE_PREFIX + "*:" + userId, Collections.emptySet());
            }
            
        } catch (Exception e) {
            log.error("清除黑名单缓存失败", e);
        }
    }

    /**
     * Items are saved one by one through saveOneLimit; the first exception stops the batch and
     * leaves later items unsaved. A null parse result does nothing.
     */
    @Override
    public void bactchSaveWithJSON(String jsonArrayStr) throws Exception {
        List<SysUserLimit> userLimits = JSONArray.parseArray(jsonArrayStr,SysUserLimit.class);
        if(userLimits!=null){
            for(SysUserLimit userLimit:userLimits){
                saveOneLimit(userLimit);
            }
        }
    }

    @Override
    public boolean isValid(String appId, String userId) {
        // 先从缓存获取结果
        String cacheKey = USER_BLACKLIST_CACHE_PREFIX + appId + ":" + userId;
        Object cachedResult = redisUtil.get(cacheKey);
        
        if (cachedResult != null) {
            // 缓存命中，根据缓存值返回结果
            return CACHE_HIT_VALID.equals(cachedResult.toString());
        }
        
        // 缓存未命中，查询数据库
        boolean isValid = true; // 默认有效
        
        LambdaQueryWrapper<SysUserLimit> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(SysUserLimit::getUserid, userId);
        
        List<SysUserLimit> userLimits = list(queryWrapper);
        for (SysUserLimit userLimit : userLimits) {
            // Example: a blacklist row with appid "-1" and no expiretime blocks every app, while
            // one whose expiretime has passed is ignored.
            boolean appIdValid = userLimit.getAppid().equals("-1") || userLimit.getAppid().equals(appId);
            boolean timeValid = userLimit.getExpiretime() == null || userLimit.getExpiretime().getTime() > System.currentTimeMillis();
            
            if (userLimit.getLimittype().intValue() == const_blacklist && appIdValid && timeValid) {
                isValid = false; // 在黑名单中
                break;
            }
        }
        
        // 缓存结果，减少数据库查询
        redisUtil.set(cacheKey, isValid ? CACHE_HIT_VALID : CACHE_HIT_INVALID, BLACKLIST_CACHE_TTL);
        
        return isValid;
    }

    @Override
    public IPage<SysUserLimit> queryPage(String filterParam, String sortParam, String username, String tel, int page, int size) throws Exception {
       return unityUserLimitService.queryPage(filterParam,sortParam,username,tel,page,size);
    }


}
