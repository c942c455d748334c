/*
 * Names the string keys for per-request values such as token, region code and name, role, skin,
 * menu, tenant identity and a data-isolation flag; the class defines key names only and holds no
 * values.
 */
package com.garralin.jckj.biz.constants;

public class DynamicParameterConstants {
    /** 令牌 */
    public static final String TOKEN = "token";
    /** 行政区代码 */
    public static final String XZQCODE = "xzqCode";
    /** 行政区名称 */
    public static final String XZQNAME = "xzqName";
    /** 角色编号 */
    public static final String ROLEID = "roleid";
    /** 皮肤 */
    public static final String SKIN = "skin";
    /** 菜单编号 */
    public static final String MENUID = "menuid";
    /** 租户标识 */
    public static final String TENANTKEY = "tenant";
    /** 租户id */
    public static final String TENANTID = "tenantid";
    /** 数据与租户相隔离标识 */
    public static final String ISOLATE = "isolate";
}
