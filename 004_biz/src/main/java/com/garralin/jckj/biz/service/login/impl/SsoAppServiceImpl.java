/*
 * Manages SSO client applications (SysApp): it checks an app's id and secret, keeps each app's key
 * unique, and ties each app to an administrator user whose id is that key. Validation results and
 * secrets are cached in Redis through RedisUtil for APP_VALIDATE_CACHE_TTL. Saving, updating and
 * deleting an app clear its entries through clearAppValidateCache, so later checks read the
 * database again. Saving and updating both end in saveOrUpdateAppAdmin, which finds or registers
 * the key's user and links it through SysBizManageService. syncSendAppData pushes change data as
 * JSON to every app that has a callback URL, and buildLambdaWrapper turns filter text into the
 * query used for listing.
 */
package com.garralin.jckj.biz.service.login.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.base.support.RedisUtil;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.dto.SyncJckjDataDTO;
import com.garralin.jckj.biz.entity.SysApp;
import com.garralin.jckj.biz.entity.SysBizManage;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserRegister;
import com.garralin.jckj.biz.enums.UserSysEnum;
import com.garralin.jckj.biz.mapper.SysAppMapper;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserService;
import com.garralin.jckj.biz.service.dev.unity.IUnityUserTelService;
import com.garralin.jckj.biz.service.login.ISsoAppService;
import com.garralin.jckj.biz.service.sys.SysBizManageService;
import com.garralin.jckj.biz.service.sys.SysUserRegisterService;
import com.garralin.jckj.biz.util.PasswordUtil;
import com.garralin.sso.client.rpc.Result;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SsoAppServiceImpl extends ServiceImpl<SysAppMapper, SysApp> implements ISsoAppService {
    /**
     * Prefix for cached results of validate(appId, appSecret); the full key also holds the appId
     * and the secret, so each pair that is tried is cached on its own.
     */
    private static final String APP_VALIDATE_CACHE_PREFIX = "sso:app:validate:";
    /**
     * Expiry passed to RedisUtil.set for both validation caches.
     */
    private static final long APP_VALIDATE_CACHE_TTL = 1800L;
    @Autowired
    private SysUserRegisterService sysUserRegisterService;
    @Autowired
    private SysBizManageService sysBizManageService;
    @Autowired
    private IUnityUserTelService unityUserTelService;
    @Resource
    private IUnityUserService sysUserService;
    @Autowired
    private PasswordUtil passwordUtil;
    @Autowired
    private RedisUtil redisUtil;
    /**
     * Prefix for the per-app secret cache that validate(HttpServletRequest) reads and writes and
     * clearAppValidateCache deletes.
     */
    private static final String APP_REDIS_PREFIX = "";

    @Override
    public boolean exists(String appId){
        return this.count(Wrappers.lambdaQuery(SysApp.class).eq(SysApp::getAppid, appId)) > 0;
    }

    @Override
    public SysApp findSysAppByAppId(String appId) {
        return baseMapper.selectOne(Wrappers.lambdaQuery(SysApp.class).eq(SysApp::getAppid, appId));
    }

    @Override
    public Result<Void> validate(String appId, String appSecret) {
        // 先从缓存中获取校验结果
        String cacheKey = APP_VALIDATE_CACHE_PREFIX + appId + ":" + appSecret;
        Object cachedResult = redisUtil.get(cacheKey);
        // Failures are cached too, as their error message, so a rejected pair keeps getting the
        // same error until the entry expires or clearAppValidateCache removes it.
        if (cachedResult != null) {
            // 如果缓存中存在结果，直接返回
            if ("success".equals(cachedResult)) {
                return Result.success();
            } else {
                return Result.createError((String) cachedResult);
            }
        }

        // 缓存中不存在，执行数据库查询
        SysApp app = getOne(Wrappers.lambdaQuery(SysApp.class).eq(SysApp::getAppid, appId));
        Result<Void> result;
        String cacheValue;

        if (app == null) {
            result = Result.createError("appId不存在");
            cacheValue = result.getMessage();
        } else if (!appSecret.equals(app.getAppsercet())) {
            result = Result.createError("appSecret有误");
            cacheValue = result.getMessage();
        } else {
            result = Result.success();
            cacheValue = "success";
        }

        // 将校验结果缓存到Redis中
        redisUtil.set(cacheKey, cacheValue, APP_VALIDATE_CACHE_TTL);

        return result;
    }

    @Override
    public boolean validate(HttpServletRequest request) {
        String appId = request.getHeader("appid");
        String appSecret = request.getHeader("appsecret");
        // If either header is missing or empty, the method returns false without touching Redis or
        // the database; a pair that is present but wrong throws instead.
        if (ObjectUtil.isAllNotEmpty(appId, appSecret)) {
            String cache = (String) redisUtil.get(APP_REDIS_PREFIX + appId);
            // A cached secret is one that earlier matched the database, and only an exact match
            // passes.
            if (ObjectUtil.isNotEmpty(cache)) {
                if (ObjectUtil.notEqual(cache, appSecret)) {
                    log.error("appSecret有误");
                    throw new ServiceException("非法应用");
                }

                return true;
            } else {
                SysApp app = getOne(Wrappers.lambdaQuery(SysApp.class)
                        .eq(SysApp::getAppid, appId)
                        .eq(SysApp::getAppsercet, appSecret));
                if (ObjectUtil.isEmpty(app)) {
                    throw new ServiceException("非法应用");
                }

                // Caches the secret that was just matched against the database, so later requests
                // skip the query.
                redisUtil.set(APP_REDIS_PREFIX + appId, appSecret, APP_VALIDATE_CACHE_TTL);
                return true;
            }
        }
        return false;
    }

    @Override
    public IPage<SysApp> findPageByFilterParam(String filterParam, Integer page, Integer size) {
        MPJLambdaWrapper<SysApp> queryWrapper = buildLambdaWrapper(filterParam, "");
        // The sort text is passed as "", so the order comes only from this newest-created-first
        // clause.
        queryWrapper.orderByDesc("f_createtime");
        IPage<SysApp> pages = new Page<>(page, size);
        return page(pages, queryWrapper);
    }

    @Override
    public void saveSsoApp(SysApp data) {
        if(ObjectUtil.isEmpty(data.getKey())) {
            throw new ServiceException("关键字不能为空！");
        }
        LambdaQueryWrapper<SysApp> wrapper = Wrappers.lambdaQuery();
        // When data has an id, that row is left out of the count, so a record can be saved again
        // with its own key.
        wrapper.ne(ObjectUtil.isNotEmpty(data.getId()), SysApp::getId, data.getId());
        wrapper.eq(SysApp::getKey, data.getKey());
        int sameKeyCount = this.count(wrapper);
        if(sameKeyCount > 0) {
            throw new ServiceException("关键字【"+data.getKey()+"】已存在！");
        }
        if(ObjectUtil.isEmpty(data.getAppid())) {
            data.setAppid("gw" + IdUtil.randomUUID());
        }
        // New records get a fresh random secret; if the id is already stored, the secret is set to
        // null below, so the saved object carries no new secret.
        data.setAppsercet(IdUtil.randomUUID());
        if(ObjectUtil.isNotEmpty(data.getId())) {
            SysApp exist = this.getById(data.getId());
            if(exist != null) {
                data.setAppsercet(null);
            }
        }
        LambdaQueryWrapper<SysBizManage> bizWrapper = Wrappers.lambdaQuery();
        bizWrapper.eq(SysBizManage::getUserId, data.getKey());
        bizWrapper.last(" limit 1 ");
        SysBizManage manage = sysBizManageService.getBaseMapper().selectOne(bizWrapper);
        if(manage != null) {
            data.setId(manage.getId());
        }
        this.saveOrUpdate(data);
        this.saveOrUpdateAppAdmin(data);
        // Cleared after saving, so the next validation reads the stored values.
        clearAppValidateCache(data.getAppid());
    }

    /**
     * 清除应用校验缓存
     * @param appId 应用ID
     */
    private void clearAppValidateCache(String appId) {
        try {
            // This pattern matches every cached appId:secret result for the app.
            String pattern = APP_VALIDATE_CACHE_PREFIX + appId + ":*";
            redisUtil.delByKeys(pattern, Collections.emptySet());
            
            List<String> keys = redisUtil.scan(pattern);
            if (!keys.isEmpty()) {
                redisUtil.del(keys.toArray(new String[0]));
            }
            redisUtil.del(new String[]{APP_REDIS_PREFIX + appId});
        } catch (Exception e) {
            log.error("清除应用校验缓存失败", e);
        }
    }

    /**
     * The app's key is also the admin user's id. The link through sysBizManageService.add is made
     * when the user already exists or when registration returns true; a false return leaves the
     * app without the link.
     */
    public void saveOrUpdateAppAdmin(SysApp data) {
        boolean flag = false;
        SysUser appAdmin = unityUserTelService.queryById(data.getKey());
        if(ObjectUtil.isNotEmpty(appAdmin)) {
            flag = true;
        }
        if(!flag) {
            flag = this.saveAppAdminUser(data);
        }
        if(flag) {
            sysBizManageService.add(data.getKey(), data.getId());
        }
    }

    public boolean saveAppAdminUser(SysApp data) {
        SysUserRegister user = new SysUserRegister();
        // Gets an initial password and its salted hash from PasswordUtil; the pair's key is stored
        // as the password and its value as the salt.
        String realPassword = passwordUtil.getInitRealPassrowd(false, "");
        Pair<String, String> pwd = passwordUtil.getDatabasePassword(realPassword, null,
                passwordUtil.getDbEncryptMethod(null), false);
        user.setKind(2);
        user.setTel("");
        // Tells registration to skip the phone, audit and code checks, since the system creates
        // this account with an empty phone number.
        user.setNoCheckTel(true);
        user.setNoNeedAudit(true);
        user.setNoCheckCode(true);
        user.setId(data.getKey());
        user.setName(data.getKey());
        user.setSalt(pwd.getValue());
        user.setAname(data.getName());
        user.setRealPwd(realPassword);
        user.setPassword(pwd.getKey());
        user.setSource(UserSysEnum.JCKJ.value);
        return sysUserRegisterService.registerUser(user);
    }

    @Override
    public void updateSsoApp(SysApp data) {
        if(ObjectUtil.isEmpty(data.getId())) {
            throw new ServiceException("数据id不能为空！");
        }
        LambdaQueryWrapper<SysApp> wrapper = Wrappers.lambdaQuery();
        wrapper.ne(SysApp::getId, data.getId());
        wrapper.eq(SysApp::getKey, data.getKey());
        int sameKeyCount = this.count(wrapper);
        if(sameKeyCount > 0) {
            throw new ServiceException("关键字【"+data.getKey()+"】已存在！");
        }
        
        // 获取旧的应用信息，用于清除缓存
        SysApp oldApp = this.getById(data.getId());
        String oldAppId = oldApp != null ? oldApp.getAppid() : null;
        
        // Clearing appid and secret on the passed object means this method never supplies new
        // values for them.
        data.setAppid(null);
        data.setAppsercet(null);
        this.updateById(data);
        
        // 更新应用管理员信息
        this.saveOrUpdateAppAdmin(data);
        
        // 清除应用校验缓存
        if (oldAppId != null) {
            clearAppValidateCache(oldAppId);
        }
    }

    @Override
    public void deleteBatchSsoApp(String ids) {
        if(StrUtil.isBlank(ids)){
            return;
        }
        // Apps are loaded before removal so their keys and appids are still available for deleting
        // the admin users, the biz-manage links and the cache entries.
        List<SysApp> apps = baseMapper.selectBatchIds(Arrays.asList(ids.split(",")));
        if(ObjectUtil.isNotEmpty(apps)) {
            List<String> userIds = apps.stream().map(SysApp::getKey).collect(Collectors.toList());
            sysUserService.batchDelete(String.join(",", userIds));
            sysBizManageService.remove(Wrappers.lambdaQuery(SysBizManage.class).in(SysBizManage::getUserId, userIds));
        }
        // ids is comma-separated; for example, "3,7" removes the apps with ids 3 and 7.
        this.removeByIds(Arrays.asList(ids.split(",")));
        if(ObjectUtil.isNotEmpty(apps)) {
            apps.stream().map(SysApp::getAppid).filter(ObjectUtil::isNotEmpty).forEach(this::clearAppValidateCache);
        }
    }

    @Override
    public void syncSendAppData(Map<Pair<String, String>, Object> syncData) {
        if(ObjectUtil.isNotEmpty(syncData)) {
            MPJLambdaWrapper<SysApp> queryWrapper = buildLambdaWrapper("", "");
            queryWrapper.orderByDesc("f_createtime");
            List<SysApp> list = baseMapper.selectList(queryWrapper);
            if(ObjectUtil.isNotEmpty(list)) {
                // Each map entry becomes one DTO built from the pair's key, the pair's value and
                // the map value; all of them go into one body, {"array":[...]}, that every app
                // receives.
                List<SyncJckjDataDTO> data = syncData.entrySet().stream().map(e -> {
                    return new SyncJckjDataDTO(e.getKey().getKey(), e.getKey().getValue(), e.getValue());
                }).collect(Collectors.toList());
                String param = JSONUtil.toJsonStr(MapUtil.of("array", data));
                // Apps without a callback URL are left out of the push.
                list.removeIf(e -> ObjectUtil.isEmpty(e.getCallback()));
                list.forEach(o -> {
                    try {
                        Map<String, String> header = new HashMap<>();
                        header.put("appid", o.getAppid());
                        header.put("appsecret", o.getAppsercet());
                        // The POST runs on Hutool's thread pool, so this method returns without
                        // waiting; an exception from the request itself is raised on that thread,
                        // outside the surrounding catch.
                        ThreadUtil.execute(() -> {
                            HttpUtil.createPost(o.getCallback()).addHeaders(header).body(param).execute();
                        });
                    } catch (Exception e) {
                        log.error("用户变更消息推送失败", e);
                    }
                });
            }
        }
    }

    /**
     * A null filter or sort becomes "" before parsing, and any parsing exception is rethrown
     * wrapped in a ServiceException.
     */
    public MPJLambdaWrapper<SysApp> buildLambdaWrapper(String filterParam, String sortParam){
        try {
            if (filterParam == null) {
                filterParam = "";
            }
            if (sortParam == null) {
                sortParam = "";
            }
            MPJQueryMapperUtil<SysApp> qmu = new MPJQueryMapperUtil<>();
            return qmu.queryMapper(filterParam,sortParam,SysApp.class);
        }catch (Exception exception){
            throw new ServiceException(exception);
        }
    }
}
