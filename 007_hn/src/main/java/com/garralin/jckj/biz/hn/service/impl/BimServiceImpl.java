/*
 * Maps account and organization pushes from the BIM side onto the local user and organization
 * services and answers each push with a JSON string. Every save or delete touches the local record
 * first and the matching BimUser or BimOrg record second. Any exception is caught and turned into
 * a response built by result, so callers always get a reply rather than an exception. The schema
 * query lists the pushed attribute names, each described as an optional single-valued String.
 */
package com.garralin.jckj.biz.hn.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.hn.entity.BimOrg;
import com.garralin.jckj.biz.hn.entity.BimUser;
import com.garralin.jckj.biz.hn.service.BimOrgService;
import com.garralin.jckj.biz.hn.service.BimService;
import com.garralin.jckj.biz.hn.service.BimUserService;
import com.garralin.jckj.biz.local.service.LocalOrganizationServiceImpl;
import com.garralin.jckj.biz.local.service.LocalUserServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * bim预审 接口服务实现：BIM推送的账号、组织落到本地用户、组织机构，
 * 创建时返回本地id（uid），修改、删除时以 bimUid / bimOrgId 指明本地id；resultCode "0" 为成功
 */
@Service
public class BimServiceImpl implements BimService {

    private static final Logger log = LoggerFactory.getLogger(BimServiceImpl.class);

    @Autowired
    @Qualifier("localUserServiceImpl")
    private LocalUserServiceImpl userService;
    @Autowired
    @Qualifier("localOrganizationService")
    private LocalOrganizationServiceImpl organizationService;
    @Autowired
    private BimUserService bimUserService;
    @Autowired
    private BimOrgService bimOrgService;

    @Override
    public String queryUserOrgSchema(JSONObject jsonBody) {
        // No uid is passed, so the schema reply has no uid key, only bimRequestId, resultCode "0"
        // and message "success" besides the two attribute lists.
        JSONObject result = result(jsonBody, null, null);
        result.put("account", schema("orgid", "username", "alisname", "tel", "email", "sex", "xzqdm"));
        result.put("organization", schema("orgid", "orgcode", "parentId", "orgname", "level"));
        return result.toJSONString();
    }

    @Override
    public String saveUser(JSONObject jsonBody) {
        try {
            SysUser user = new SysUser();
            // The local id is taken from bimUid, and the uid in the reply is read back from the
            // user after saveOrUp.
            user.setId(jsonBody.getString("bimUid"));
            user.setName(jsonBody.getString("username"));
            user.setAname(jsonBody.getString("alisname"));
            user.setTel(jsonBody.getString("tel"));
            user.setEmail(jsonBody.getString("email"));
            // fastjson's getIntValue yields 0 when sex is absent, so a push without it stores 0
            // rather than null.
            user.setSex(jsonBody.getIntValue("sex"));
            userService.saveOrUp(user, null, false);
            // Accepts either spelling of the key: a blank or missing "orgid" falls back to
            // "orgId".
            String orgId = StrUtil.blankToDefault(jsonBody.getString("orgid"), jsonBody.getString("orgId"));
            // A user pushed without any organization is saved but bound to none.
            if (StrUtil.isNotBlank(orgId)) {
                organizationService.bindOneUser(orgId, user.getId());
            }
            BimUser bimUser = new BimUser();
            bimUser.setId(user.getId());
            // saveBimUser inserts only when no row with this id exists, so repeated pushes for the
            // same user leave one BimUser row.
            bimUserService.saveBimUser(bimUser);
            return result(jsonBody, user.getId(), null).toJSONString();
        } catch (Exception e) {
            // Any failure in the steps above ends here with resultCode "500" and the exception's
            // message; steps already done before the failure are not undone in this method.
            return result(jsonBody, null, e).toJSONString();
        }
    }

    @Override
    public String deleteUser(JSONObject jsonBody) {
        try {
            String id = jsonBody.getString("bimUid");
            // The local user is deleted before the BIM record, by the same bimUid.
            userService.delete(id);
            bimUserService.removeById(id);
            return result(jsonBody, null, null).toJSONString();
        } catch (Exception e) {
            return result(jsonBody, null, e).toJSONString();
        }
    }

    @Override
    public String saveOrg(JSONObject jsonBody) {
        try {
            SysOrganization org = new SysOrganization();
            // The pushed bimOrgId is used as the local organization id, and parentId becomes the
            // local parent id unchanged.
            org.setId(jsonBody.getString("bimOrgId"));
            org.setName(jsonBody.getString("orgname"));
            org.setPid(jsonBody.getString("parentId"));
            organizationService.saveOrUp(org);
            BimOrg bimOrg = new BimOrg();
            bimOrg.setId(org.getId());
            bimOrg.setPid(org.getPid());
            // The BIM record keeps the parent id as well as the id.
            bimOrgService.saveBimOrg(bimOrg);
            return result(jsonBody, org.getId(), null).toJSONString();
        } catch (Exception e) {
            return result(jsonBody, null, e).toJSONString();
        }
    }

    @Override
    public String deleteOrg(JSONObject jsonBody) {
        try {
            String id = jsonBody.getString("bimOrgId");
            // batchDelete is given the single pushed id.
            organizationService.batchDelete(id);
            bimOrgService.removeById(id);
            return result(jsonBody, null, null).toJSONString();
        } catch (Exception e) {
            return result(jsonBody, null, e).toJSONString();
        }
    }

    /**
     * 组装应答：bimRequestId 原样返回，uid 为本地id，出错时 resultCode 为 "500"
     */
    private JSONObject result(JSONObject jsonBody, String uid, Exception e) {
        JSONObject result = new JSONObject();
        // The request id is echoed whether the call succeeded or not, so the BIM side can match
        // replies to pushes.
        result.put("bimRequestId", jsonBody.getString("bimRequestId"));
        if (uid != null) {
            result.put("uid", uid);
        }
        if (e != null) {
            log.error("BIM推送处理失败", e);
        }
        // Example: a successful saveUser for id "u1" gives {"bimRequestId":…, "uid":"u1",
        // "resultCode":"0", "message":"success"}; a failure gives "500" with the exception
        // message, which may be null.
        result.put("resultCode", e == null ? "0" : "500");
        result.put("message", e == null ? "success" : e.getMessage());
        return result;
    }

    /**
     * Each name becomes {"name":…, "type":"String", "required":false, "multivalued":false}, in the
     * order given.
     */
    private JSONArray schema(String... names) {
        JSONArray attributes = new JSONArray();
        for (String name : names) {
            JSONObject attribute = new JSONObject();
            attribute.put("name", name);
            attribute.put("type", "String");
            attribute.put("required", false);
            attribute.put("multivalued", false);
            attributes.add(attribute);
        }
        return attributes;
    }
}
