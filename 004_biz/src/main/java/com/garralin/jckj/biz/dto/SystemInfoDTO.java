/*
 * Bundles one system record, its theme and two menu lists into a single payload; Lombok @Data
 * generates the accessors.
 */
package com.garralin.jckj.biz.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garralin.jckj.biz.entity.SysMenu;
import com.garralin.jckj.biz.entity.SysSystem;
import com.garralin.jckj.biz.entity.SysTheme;
import lombok.Data;

import java.util.List;

/**
 * @ClassName SystemInfoDTO
 * @Description 系统信息，包含系统、主题及菜单数据
 */
@Data
public class SystemInfoDTO {
    private SysSystem system;
    private SysTheme theme;
    private List<SysMenu> menu;
    /**
     * Pins the JSON key to uCenterMenu; Jackson would otherwise derive ucenterMenu from the Lombok
     * getter getUCenterMenu.
     */
    @JsonProperty("uCenterMenu")
    private List<SysMenu> uCenterMenu;
}
