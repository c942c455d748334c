/*
 * Holds string codes, each ending in _SDO, for other code to refer to by name; because they are
 * static, Lombok's @Data generates no accessors for them.
 */
package com.garralin.jckj.base.constants;

import lombok.Data;

/**
 * @Description:分析服务常量
 */
@Data
public class AnalysisConstants {

    public final static String DLFX = "DLFX_SDO";
    public final static String XZQFX = "XZQFX_SDO";
    public final static String QSFX = "QSFX_SDO";
    public final static String GHDLFX = "GHDLFX_SDO";
    public final static String GHYTQFX = "GHYTQFX_SDO";
    public final static String JSYDGZQFX = "JSYDGZQFX_SDO";
    public final static String YPHXFX = "YPHXFX_SDO";
    public final static String YPYSFX = "YPYSFX_SDO";
    public final static String ZYGDFX = "ZYGDFX_SDO";
    public final static String GBZNTFX = "GBZNTFX_SDO";
    public final static String YJJBNTFX = "YJJBNTFX_SDO";//永久基本农田分析
}
