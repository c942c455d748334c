/*
 * Answers whether a user is online by scanning SSO session data in Redis, and fetches online
 * statistics from the user service. Each token in the Redis list UserMonitor points to a JSON
 * value that holds the token's user and application, parsed as AccessTokenContent.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.dto.UserOnlineStatDTO;
import com.garralin.jckj.biz.service.sys.SysUserOnlineService;
import com.garralin.jckj.biz.service.sys.SysUserService;
import com.garralin.sso.server.common.AccessTokenContent;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 在线用户服务：Redis 列表 UserMonitor 中登记的 token，其内容存于 SSO_&lt;token&gt;
 * </p>
 */
@Service
public class SysUserOnlineServiceImpl implements SysUserOnlineService {

    @Autowired
    private SysUserService sysUserService;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * 统计逻辑在 SysUserServiceImpl.queryCount 中
     */
    @Override
    public UserOnlineStatDTO getStatInfo() {
        try {
            // Passes an empty type to queryCount and copies same-named properties into the DTO;
            // any failure is rethrown as ServiceException.
            return BeanUtil.toBean(sysUserService.queryCount(""), UserOnlineStatDTO.class);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public boolean isOnline(String serviceKey, String userId) {
        // The range 0 to -1 reads the whole list.
        List<String> tokens = redisTemplate.opsForList().range("UserMonitor", 0, -1);
        if (tokens == null) {
            return false;
        }
        for (String token : tokens) {
            // A token whose content key is missing or empty is skipped, so stale list entries
            // never count as online.
            Object atcStr = redisTemplate.opsForValue().get("SSO_" + token);
            if (atcStr == null || StrUtil.isEmpty(atcStr.toString())) {
                continue;
            }
            AccessTokenContent atc = JSONObject.parseObject(atcStr.toString(), AccessTokenContent.class);
            // An empty serviceKey matches a session of any application; otherwise the session's
            // appId must equal it. The scan stops at the first match and costs one Redis read per
            // token.
            if (atc.getUser() != null && userId.equals(atc.getUser().getUserid())
                    && (StrUtil.isEmpty(serviceKey) || serviceKey.equals(atc.getAppId()))) {
                return true;
            }
        }
        return false;
    }
}
