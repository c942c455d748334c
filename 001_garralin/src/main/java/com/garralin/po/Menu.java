/*
 * Plain Lombok data holder for a menu's id, name and key.
 */
package com.garralin.po;

import lombok.Data;

/**
 * 菜单
 */
@Data
public class Menu {

    private String id;

    private String name;

    private String key;
}
