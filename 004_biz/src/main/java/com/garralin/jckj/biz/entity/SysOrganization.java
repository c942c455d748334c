/*
 * Entity for sys_organization. Organizations form a tree through pid, and each node stores its
 * level, sort, idpath and source. The other fields are not columns: children and childCount
 * describe the loaded subtree, bindUsers lists users attached to it, and editable plus the three
 * Integer flags carry per-viewer permissions set by other code.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 组织机构；idpath 为自根到本机构的id，以 "->" 连接
 */
@Data
@TableName("sys_organization")
public class SysOrganization extends SaasEntity implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * 简称
     */
    @TableField("f_aname")
    private String aname;

    /**
     * 全名称
     */
    @TableField("f_allname")
    private String allname;

    /**
     * Parent organization's id. idpath repeats the same chain as a string, so for idpath "a->b->c"
     * the node c has pid "b".
     */
    @TableField("f_pid")
    private String pid;

    /**
     * Stored, not derived from idpath, so it has to be updated along with pid and idpath when a
     * node moves.
     */
    @TableField("f_level")
    private Integer level;

    @TableField("f_sort")
    private Integer sort;

    /**
     * 备注
     */
    @TableField("f_bz")
    private String bz;

    /**
     * id路径，如 "a->b->c"
     */
    @TableField("f_id_path")
    private String idpath;

    /**
     * 来源用户系统
     */
    @TableField("f_source")
    private String source;

    @TableField(exist = false)
    private List<SysOrganization> children;

    /**
     * Defaults to 0, so a node whose children were never counted reports 0 rather than null.
     */
    @TableField(exist = false)
    private Integer childCount = 0;

    @TableField(exist = false)
    private List<SysUser> bindUsers;

    @TableField(exist = false)
    private Boolean editable;

    /**
     * 业务管理员对该机构的权限：是否可查看、可管理、可分配
     */
    @TableField(exist = false)
    private Integer readable;

    @TableField(exist = false)
    private Integer manageable;

    @TableField(exist = false)
    private Integer allocatable;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
