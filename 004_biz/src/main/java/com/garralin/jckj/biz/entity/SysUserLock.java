/*
 * Holds a per-name lock record in sys_user_lock, keyed by the name itself with no generated id.
 * Its methods count failed attempts, lock the record with an automatic unlock time, and reset it.
 * Callers change an instance through these methods and then persist it. createtime and updatetime
 * are marked for automatic fill on insert and on update.
 */
package com.garralin.jckj.biz.entity;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("sys_user_lock")
public class SysUserLock implements Serializable {

    @TableId(value = "f_name", type = IdType.NONE)
    private String name;

    /**
     * 0 means unlocked and 1 means locked, as set by unlock and lock; new instances start
     * unlocked.
     */
    @TableField(value = "f_lock")
    private Integer lock = 0;

    @TableField(value = "f_unlocktime")
    private Date unlocktime;

    @TableField(value = "f_failedtimes")
    private Integer failedtimes = 0;

    @TableField(value = "f_lastfailedtime")
    private Date lastfailedtime;

    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    @TableField(value = "f_updatetime", fill = FieldFill.UPDATE)
    private Date updatetime;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 判断上次失败时间是否就是当天，不是就清零，重新计数
     */
    public void addOneFailureTimes() {
        // A null lastfailedtime also takes the reset branch, and this method never updates
        // lastfailedtime itself.
        if (this.lastfailedtime != null && DateUtil.isSameDay(this.lastfailedtime, new Date())) {
            this.failedtimes++;
        } else {
            this.failedtimes = 0;
        }
    }

    public void unlock(){
        this.failedtimes = 0;
        this.lock = 0;
        this.unlocktime = null;
    }

    public void lock(int autoUnlockMinutes) {
        this.lock = 1;
        // The 60L makes the product a long, so large minute counts don't overflow int; for
        // example, 30 minutes puts unlocktime 1,800,000 ms after now. failedtimes is left
        // unchanged.
        this.unlocktime = new Date(System.currentTimeMillis() + autoUnlockMinutes * 60L * 1000L);
    }
}
