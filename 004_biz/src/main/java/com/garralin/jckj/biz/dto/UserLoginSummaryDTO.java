/*
 * Describes one row of an easypoi login summary export, extending the inherited columns with
 * account, status, time, IP and count columns ordered 2 to 6.
 */
package com.garralin.jckj.biz.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.garralin.jckj.biz.dto.excel.ExcelUserLoginSummary;
import lombok.Data;

@Data
public class UserLoginSummaryDTO extends ExcelUserLoginSummary {

    @Excel(name = "登陆账号", orderNum = "2", width = 16)
    private String loginName;

    /**
     * The replace pairs write 在线 into the cell for true and 离线 for false.
     */
    @Excel(name = "在线状态", orderNum = "3", width = 16, replace = {"true_在线","false_离线"})
    private boolean state;

    @Excel(name = "登录时间", orderNum = "4", width = 16)
    private String loginTime;

    @Excel(name = "登录ip", orderNum = "5", width = 16)
    private String ip;

    @Excel(name = "登录次数", orderNum = "6", width = 16)
    private Long loginNum;


    /**
     * Returns the inherited num value, so whatever is stored in loginNum is not what this getter
     * reports.
     */
    public Long getLoginNum() {
        return super.getNum();
    }
}
