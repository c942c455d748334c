/*
 * Lombok holder pairing one role id with its list of systems.
 */
package com.garralin.jckj.biz.dto;

import com.garralin.jckj.biz.entity.SysSystem;
import lombok.Data;

import java.util.List;

/**
 * 角色及其关联的系统
 */
@Data
public class RoleSystemsDTO {
    private String roleId;
    private List<SysSystem> systems;
}
