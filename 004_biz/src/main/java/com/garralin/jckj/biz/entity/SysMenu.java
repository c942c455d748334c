/*
 * Maps one row of sys_menu to a tenant-scoped menu entity, with the tenant id inherited from
 * SaasEntity and each stored field tied to an f_ column. The fields marked exist = false are never
 * read from or written to the table. menuPath and children are filled through EntityMapping joins:
 * menuPath by matching pathId to SysMenuPath.id, and children by self-join on pid. pathId and
 * relMenuId use FieldStrategy.IGNORED, so updates write them even when null, which lets those
 * links be cleared.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.jckj.base.annotation.SwaggerInputFieldIgnore;
import com.github.yulichang.annotation.EntityMapping;
import lombok.Data;
import lombok.experimental.FieldNameConstants;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 系统菜单实体
 */
@Data
@FieldNameConstants
@TableName("sys_menu")
public class SysMenu extends SaasEntity implements Serializable {
    /**
     * id
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_ID)
    private String id;
    /**
     * 名称
     */
    @TableField("f_name")
    private String name;
    /**
     * key
     */
    @TableField("f_key")
    private String key;
    /**
     * 父id
     */
    @TableField("f_pid")
    private String pid;
    /**
     * 路径id
     */
    @TableField(value = "f_pathid",updateStrategy = FieldStrategy.IGNORED)
    private String pathId;
    /**
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;
    /**
     * 系统id
     */
    @TableField("f_systemid")
    private String systemId;
    /**
     * 菜单分组
     */
    @TableField("f_group")
    private Integer group;
    /**
     * 菜单类型
     */
    @TableField("f_menutype")
    private Integer menuType;
    /**
     * 关联的菜单id
     */
    @TableField(value = "f_relmenuid",updateStrategy = FieldStrategy.IGNORED)
    private String relMenuId;
    /**
     * 打开方式
     */
    @TableField("f_openmode")
    private Integer openMode;
    /**
     * 是否缓存
     */
    @TableField("f_iscache")
    private Integer isCache;
    /**
     * 无需登录
     */
    @TableField("f_nologin")
    private Integer nologin = 0;
    /**
     * 是否是默认
     */
    @TableField("f_isdefault")
    private Integer isdefault = 0;
    /**
     * 图标
     */
    @TableField("f_icon")
    private String icon;
    @TableField("f_activeicon")
    private String activeIcon;
    /**
     * 是否单独显示
     */
    @TableField(exist = false)
    private Integer isolate = 0;
    /**
     * Not a column, so it stays null unless code sets it in memory.
     */
    @TableField(exist = false)
    private String path;
    /**
     * 地址类型
     */
    @TableField(exist = false)
    private Integer pathType;
    /**
     * 路径
     */
    @TableField(exist = false)
    @EntityMapping(thisField = SysMenu.Fields.pathId,joinField = SysMenuPath.Fields.id)
    private SysMenuPath menuPath;
    /**
     * 绝对路径
     */
    @TableField(exist = false)
    private String absPath;
    /**
     * Self-join: a menu with id "A" gets every menu whose pid is "A", sorted by ascending sort.
     */
    @EntityMapping(thisField = SysMenu.Fields.id,joinField = SysMenu.Fields.pid,orderByAsc = SysMenu.Fields.sort)
    @TableField(exist = false)
    @SwaggerInputFieldIgnore
    private List<SysMenu> children;

    /**
     * 按id判断是否为同一菜单
     */
    @Override
    public boolean equals(Object obj) {
        // Only id decides equality, so two menus with id "A" but different names are equal, and
        // two menus with null ids are equal too.
        SysMenu menu=(SysMenu) obj;
        return Objects.equals(this.id, menu.id);
    }

    /**
     * 与 equals 一致，按id取哈希
     */
    @Override
    public int hashCode() {
        // Hashes id alone to stay consistent with equals, and a null id hashes to 0, so hash sets
        // keep one menu per id.
        return Objects.hashCode(this.id);
    }

}
