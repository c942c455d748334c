/*
 * Row for login-count exports. Only id and name carry @Excel, so easypoi writes just those two
 * columns, each 16 wide, in orderNum order.
 */
package com.garralin.jckj.biz.dto.excel;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

/**
 * 登录统计行（用户或组织）的公共列；path 为组织ID路径（a->b），num 为登录次数
 */
@Data
public class ExcelUserLoginSummary {

    @Excel(name = "ID", orderNum = "0", width = 16)
    private String id;

    @Excel(name = "名称", orderNum = "1", width = 16)
    private String name;

    private String path;

    private Long num;
}
