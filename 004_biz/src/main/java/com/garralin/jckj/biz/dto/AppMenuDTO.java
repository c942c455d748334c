/*
 * Recursive Lombok node for an app menu tree; children holds nested nodes of the same type.
 */
package com.garralin.jckj.biz.dto;

import lombok.Data;

import java.util.List;

/**
 * 应用菜单树的节点：分组或菜单（type 为 AppNodeTypeEnum 的值）
 */
@Data
public class AppMenuDTO {
    private String id;
    private String name;
    private String key;
    private Integer type;
    private List<AppMenuDTO> children;
}
