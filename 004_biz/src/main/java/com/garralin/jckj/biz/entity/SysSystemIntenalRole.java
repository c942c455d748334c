/*
 * Entity for sys_system_intenal_role that ties a role id and role name to a system.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 系统内置角色：系统注册的角色模板
 */
@Data
@NoArgsConstructor
@TableName("sys_system_intenal_role")
public class SysSystemIntenalRole implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_systemid")
    private String systemid;

    @TableField("f_roleid")
    private String roleid;

    @TableField("f_rolename")
    private String rolename;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    public SysSystemIntenalRole(String systemid, String roleid, String rolename) {
        this.systemid = systemid;
        this.roleid = roleid;
        this.rolename = rolename;
    }
}
