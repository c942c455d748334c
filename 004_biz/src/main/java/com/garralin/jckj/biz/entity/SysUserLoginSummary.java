/*
 * Entity for sys_user_login_summary that holds a running login count keyed by user id. It can turn
 * itself into a SysUserLoginSummaryHis history row.
 */
package com.garralin.jckj.biz.entity;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户当天登录次数汇总，每个用户一行
 */
@Data
@TableName("sys_user_login_summary")
public class SysUserLoginSummary implements Serializable {

    /**
     * With INPUT, MyBatis-Plus generates nothing, so the caller must set userid before insert, and
     * a second row for the same user collides on the key.
     */
    @TableId(value = "f_userid", type = IdType.INPUT)
    private String userid;

    @TableField("f_username")
    private String username;

    /**
     * 登录次数
     */
    @TableField("f_num")
    private Long num;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 转为历史记录；由零点的任务对前一天的汇总调用，所以记为昨天
     */
    public SysUserLoginSummaryHis toHistory() {
        SysUserLoginSummaryHis his = new SysUserLoginSummaryHis();
        his.setUserid(userid);
        his.setUsername(username);
        his.setNum(num);
        // The date comes from the clock at call time. Called at 00:00:05 on day D, it gives D-1 at
        // 00:00:00; called at any later time on day D, it still gives the start of D-1.
        his.setLogindate(DateUtil.beginOfDay(DateUtil.yesterday()));
        return his;
    }
}
