/*
 * Lombok holder for one data change pushed to an app, with no-argument and all-argument
 * constructors.
 */
package com.garralin.jckj.biz.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 推送给应用的一条数据变更：操作方法、实体名和数据
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyncJckjDataDTO {
    private String method;
    private String entityName;
    private Object data;
}
