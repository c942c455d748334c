/*
 * Entity for sys_oplog recording who did an operation, its type, method, parameters and details,
 * the source address, the menu, function, system and app involved, and when. It extends SaasEntity
 * and carries an integrity text column.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作日志；optype 为 OpTypeEnum 的名称
 */
@Data
@TableName("sys_oplog")
public class SysOplog extends SaasEntity implements Serializable {

    /**
     * ASSIGN_ID generates the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * userid and username are both stored, so the log keeps the name as it was at the time of the
     * operation.
     */
    @TableField("f_userid")
    private String userid;

    @TableField("f_username")
    private String username;

    /**
     * 操作描述
     */
    @TableField("f_name")
    private String name;

    @TableField("f_optype")
    private String optype;

    @TableField("f_method")
    private String method;

    @TableField("f_param")
    private String param;

    @TableField("f_detail")
    private String detail;

    @TableField("f_ip")
    private String ip;

    @TableField("f_menuid")
    private String menuid;

    @TableField("f_functionid")
    private String functionid;

    @TableField("f_systemid")
    private String systemid;

    /**
     * 系统标识
     */
    @TableField("f_appid")
    private String appid;

    /**
     * Filled by the MyBatis-Plus insert handler, so callers need not set it.
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 完整性校验文本
     */
    @TableField("f_complete_text")
    private String completeText;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
