/*
 * Tracks failed password logins per username and blocks login for a time once too many happen, but
 * only while the password security setting is enabled. Failures within a five-minute window are
 * counted in a Redis key. The lock flag, failure total and unlock time persist in a SysUserLock
 * row keyed by username. lockUserIfMultipleError runs per failed login, checkUserLocked reports an
 * active lock, and unLockUser clears a lock early.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.date.DateUtil;

import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.entity.SysUserLock;
import com.garralin.jckj.biz.mapper.SysUserLockMapper;
import com.garralin.jckj.biz.service.sys.SysUserLockService;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class SysUserLockServiceImpl implements SysUserLockService {
    private static final Logger log = LoggerFactory.getLogger(SysUserLockServiceImpl.class);

    @Autowired
    private SysUserLockMapper sysUserLockMapper;
    @Autowired
    private PasswordConfig passwordConfig;

    @Autowired
    private RedisTemplate<String,String> redisTemplate;

    /**
     * The Redis key for the windowed failure count is this prefix followed by the username.
     */
    private final String ERROR_PREFIX = "errPwdTimes-";

    /**
     * 用户如果连续密码错误达到一定次数，锁定用户一段时间不允许登录
     * @param username 用户名
     * @return 提示信息，未启用安全策略时为空
     */
    @Override
    public String lockUserIfMultipleError(String username) {
        if(!passwordConfig.getSecurityEnable())
            return "";

        //标记用户已经存在表中
        boolean existEntity = true;
        // A missing row means this is the user's first recorded failure, so a new entity is built
        // and later inserted instead of updated.
        SysUserLock sysUserLock = sysUserLockMapper.selectById(username);
        if(sysUserLock == null){
            existEntity = false;
            sysUserLock = new SysUserLock();
            sysUserLock.setName(username);
        }
        sysUserLock.setLastfailedtime(new Date());
        // The row's failure total grows on every call, independent of the Redis window, which can
        // expire and start again.
        sysUserLock.addOneFailureTimes();

        //一段时间内密码错误次数
        int errorCount = checkedIsErrpasswordInDuration(username);
        // Example with allowFailureTimes 5: the first failure sets the counter to 1 and leaves 4
        // chances; the fifth failure inside the window raises it to 5, leaving 0, which triggers
        // the lock.
        int remainingChances = passwordConfig.getAllowFailureTimes() - errorCount;
        if(remainingChances == 0){
            // The lock lasts the configured auto-unlock minutes, and the window key is deleted so
            // counting starts again from 1 after the lock.
            sysUserLock.lock(passwordConfig.getAutoUnlockMinute());
            String key = ERROR_PREFIX + username;
            redisTemplate.delete(key);
        }

        if(existEntity)
            sysUserLockMapper.updateById(sysUserLock);
        else
            sysUserLockMapper.insert(sysUserLock);

        // A positive count tells the user how many tries remain, zero reports the unlock time just
        // set, and any other value yields an empty string.
        if(remainingChances > 0)
            return "剩余机会：" +
                    remainingChances + " 次，错满将锁定。";
        else if(remainingChances == 0)
            return "用户已被锁定，系统将于" + DateUtil.format(sysUserLock.getUnlocktime(), "yyyy-MM-dd HH:mm:ss") + "后自动解锁";
        return "";
    }

    /**
     * 检查用户是否被锁定
     * @param username 用户名
     * @return 如果没有被锁定则返回 null，被锁定返回解锁时间
     */
    @Override
    public String checkUserLocked(String username) {
        if(!passwordConfig.getSecurityEnable())
            return null;

        SysUserLock sysUserLock = sysUserLockMapper.selectById(username);
        if(sysUserLock == null)
            return null;
        // Only a row with lock flag 1, an unlock time, and that time still in the future blocks
        // login; an expired lock is not cleared here and simply stops blocking.
        Date now = new Date();

        //没有锁定时间点，不限制登录
        if(Objects.equals(sysUserLock.getLock(), 1) && sysUserLock.getUnlocktime() != null){
            //如果锁定时间小于当前时间表示已经解锁，否则提示用户信息
            if(sysUserLock.getUnlocktime().after(now)){
                return DateUtil.format(sysUserLock.getUnlocktime(), "yyyy-MM-dd HH:mm:ss");
            }
        }
        return null;
    }

    @Override
    public void unLockUser(String username) {
        if(!passwordConfig.getSecurityEnable())
            return;
        SysUserLock sysUserLock = sysUserLockMapper.selectById(username);
        // Only a row whose lock flag is 1 is unlocked; the stored change goes through
        // updateLockInfoById, which receives just the username.
        if(sysUserLock != null && sysUserLock.getLock() == 1){
            sysUserLock.unlock();
            sysUserLockMapper.updateLockInfoById(username);
        }
    }

    /**
     * 如果存在redis密码错误的键值且未达到允许次数，则对键值进行加 1，并返回
     * 如果不存在则键值设为 1，并设置过期时间
     * @param username 用户名
     * @return 当前期间内的密码错误次数
     */
    private Integer checkedIsErrpasswordInDuration(String username){
        // The default is 1 because a missing key is created with value 1; if the stored count has
        // already reached the allowed number, the key is left as it is and this default is
        // returned.
        int errorCount = 1;
        String key = ERROR_PREFIX + username;
        //检测 key 是否存在
        boolean hasKey = redisTemplate.hasKey(key);
        //如果存在，未达到允许次数则加 1；如果不存在，设为 1，并设置过期时间为 5 分钟
        if(hasKey){
            //最多累计到 allowFailureTimes 次，达到后由调用方锁定帐户
            String strNum = redisTemplate.opsForValue().get(key);
            // Redis holds the count as a decimal string, so it is parsed before the comparison.
            Integer num = Integer.parseInt(strNum);
            if(num < passwordConfig.getAllowFailureTimes()){
                num = num + 1;
                // INCR keeps the key's expiry, so the window still ends 5 minutes after its first failure.
                redisTemplate.opsForValue().increment(key);
                errorCount = num;
            }
        }
        else {
            redisTemplate.opsForValue().set(key, "1");
            redisTemplate.expire(key, 5, TimeUnit.MINUTES);
        }
        return errorCount;
    }
}
