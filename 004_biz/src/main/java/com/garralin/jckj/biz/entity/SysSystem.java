/*
 * Entity for sys_system that describes a connected system: name, key, type, tenant-space support,
 * backend address, state and group. displayName, logoUrl and bgUrl are filled for display and
 * never stored.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 系统（接入应用）；type 1 注册，2 埋点
 */
@Data
@TableName("sys_system")
public class SysSystem extends SaasEntity implements Serializable {

    /**
     * ASSIGN_ID generates it on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * 系统标识（也作为系统密钥）
     */
    @TableField("f_key")
    private String key;

    /**
     * 系统类型，SystemTypeEnum
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 是否支持租户空间：1 支持
     */
    @TableField("f_supportspace")
    private Integer supportspace;

    /**
     * 后端地址
     */
    @TableField("f_backendurl")
    private String backendUrl;

    /**
     * 状态
     */
    @TableField("f_state")
    private Integer state;

    /**
     * 所属分组id
     */
    @TableField("f_groupid")
    private String groupid;

    /**
     * Display-only name, not a column.
     */
    @TableField(exist = false)
    private String displayName;

    /**
     * 图标、背景图的地址(/images/{图片ID}.png)，未上传时为空
     */
    @TableField(exist = false)
    private String logoUrl;

    /**
     * Same form as logoUrl, and also not stored.
     */
    @TableField(exist = false)
    private String bgUrl;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
