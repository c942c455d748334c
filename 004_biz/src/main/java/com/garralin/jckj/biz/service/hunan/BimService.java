package com.garralin.jckj.biz.service.hunan;

import com.alibaba.fastjson.JSONObject;

/**
 * Handles BIM schema queries and change notifications; each method takes the request JSON and
 * returns its reply as a string.
 */
public interface BimService {

    /**
     * 查询BIM模板信息，包括组织信息和用户信息
     * @return String
     */
    String queryUserOrgSchema(JSONObject json);
    /**
     * 添加BIM用户(bim端通知使用)
     * @return String
     */
    String saveUser(JSONObject json);
    /**
     * 删除BIM用户(bim端通知使用)
     * @return String
     */
    String deleteUser(JSONObject json);
    /**
     * 添加BIM组织(bim端通知使用)
     * @return String
     */
    String saveOrg(JSONObject json);

    /**
     * 删除BIM组织(bim端通知使用)
     * @return String
     */
    String deleteOrg(JSONObject json);

}
