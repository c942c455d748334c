package com.garralin.jckj.biz.util;

/**
 * SaaS 实体同样按创建人填充名称，见 {@link BaseEntityUtil#wrapper(java.util.List)}
 */
public class SaasEntityUtil extends BaseEntityUtil {
}
