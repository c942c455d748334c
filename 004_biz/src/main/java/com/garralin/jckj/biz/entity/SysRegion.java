/*
 * Entity for sys_region. Regions form a tree linked twice: pid points to the parent's id and pcode
 * to the parent's code. idpath stores the id chain as a string. allname, children and the three
 * permission flags are in-memory only.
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
 * 行政区；根节点的 pid、pcode 为 "-1"，idpath 为自根到本区的id，以 "->" 连接
 */
@Data
@TableName("sys_region")
public class SysRegion extends SaasEntity implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * 行政区代码
     */
    @TableField("f_code")
    private String code;

    /**
     * 上级行政区代码
     */
    @TableField("f_pcode")
    private String pcode;

    /**
     * For a region with idpath "a->b", pid is "a", the id just before its own.
     */
    @TableField("f_pid")
    private String pid;

    /**
     * Stored separately from idpath, so the two must stay in step when the tree changes.
     */
    @TableField("f_level")
    private Integer level;

    /**
     * id路径，如 "a->b"
     */
    @TableField("f_idpath")
    private String idpath;

    /**
     * 全名称，只用于展示
     */
    @TableField(exist = false)
    private String allname;

    /**
     * Not a column; filled when a region tree is built in memory.
     */
    @TableField(exist = false)
    private List<SysRegion> children;

    /**
     * 业务管理员对该行政区的权限：是否可查看、可管理、可分配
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
