package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 业务模块-组织机构表
 */
@TableName("sys_bizmanage_organization")
@Data
public class SysBizManageOrganization {

    /**
     * 主键id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 业务模块ID
     */
    @TableField("f_bizmanageid")
    private String bizManageId;

    /**
     * 组织机构ID
     */
    @TableField("f_orgid")
    private String orgId;

    /**
     * 是否可查看：1代表是，0代表否
     */
    @TableField("f_readable")
    private Integer readable;

    /**
     * 是否可添加、删除、修改：1代表是，0代表否
     */
    @TableField("f_manageable")
    private Integer manageable;

    /**
     * 是否可上报、分发：1代表是，0代表否
     */
    @TableField("f_allocatable")
    private Integer allocatable;

}
