/*
 * Adds organization relation, user count and active-user count columns to the inherited login
 * summary row for Excel export, at column orders 2 to 4.
 */
package com.garralin.jckj.biz.dto;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.garralin.jckj.biz.dto.excel.ExcelUserLoginSummary;

import lombok.Data;

@Data
public class OrganLoginSummaryDTO extends ExcelUserLoginSummary {
    @Excel(name = "组织关系", orderNum = "2", width = 40)
    private String relations;
    @Excel(name = "用户数量", orderNum = "3", width = 16)
    private int userNum;
    @Excel(name = "用户活跃数", orderNum = "4", width = 16)
    private Long userActiveNum;
}
