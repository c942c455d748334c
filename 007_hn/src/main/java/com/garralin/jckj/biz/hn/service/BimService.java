package com.garralin.jckj.biz.hn.service;

import com.alibaba.fastjson.JSONObject;

/**
 * bim预审 接口服务
 *
 */
public interface BimService {

    /**
     * 查询用户和组织结构数据
     * @param jsonBody
     * @return
     */
    String queryUserOrgSchema(JSONObject jsonBody);

    /**
     * 保存用户信息
     * @param jsonBody
     * @return
     */
    String saveUser(JSONObject jsonBody);

    /**
     * 删除用户信息
     * @param jsonBody
     * @return
     */
    String deleteUser(JSONObject jsonBody);

    /**
     * 保存组织机构信息
     * @param jsonBody
     * @return
     */
    String saveOrg(JSONObject jsonBody);

    /**
     * 删除组织机构信息（不能级联全部删除）
     * @param jsonBody
     * @return
     */
    String deleteOrg(JSONObject jsonBody);

}
