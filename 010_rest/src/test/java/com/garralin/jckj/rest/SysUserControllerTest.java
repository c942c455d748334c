/*
 * Exercises the user endpoints end to end through the running application, called both as the
 * super admin and as the user himself. The main test saves a user with a photo, a role and an
 * organisation, and queries him in several ways. It then works through setting, changing and
 * resetting the password and changing it by SMS code, checks online users, replaces roles, and
 * sends an Excel export back in through import. Finally it masks the phone and deletes the user.
 * The SMS code is read from Redis through RedisUtil. The second test switches SsoConfig's tenant
 * user range to organisations and restores it afterwards.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.PASSWORD;
import static com.garralin.jckj.rest.AdminClient.data;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.jckj.base.support.RedisUtil;
import com.garralin.jckj.biz.config.SsoConfig;
import com.garralin.jckj.biz.enums.TenantUserRangeEnum;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Users (/user) through the running application, called by the super admin and by the user himself.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SysUserControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    // Reads the SMS code that getSmsCode stored under captcha:<uid>, because the test has no phone
    // to receive it.
    @Autowired
    private RedisUtil redisUtil;
    // A shared configuration bean whose tenant user range the second test changes and then
    // restores.
    @Autowired
    private SsoConfig ssoConfig;

    // Builds a multipart form from alternating keys and values, so form("a", 1, "b", 2) gives a=1
    // and b=2. An odd count throws ArrayIndexOutOfBoundsException on the last key.
    // LinkedMultiValueMap keeps insertion order and allows repeated keys.
    private static MultiValueMap<String, Object> form(Object... kv) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], kv[i + 1]);
        }
        return form;
    }

    // ByteArrayResource has no file name of its own, so getFilename is overridden; the multipart
    // part needs a name to be sent as a file.
    private static ByteArrayResource file(byte[] bytes, String name) {
        return new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    // Counts the rows present on the first sheet. Physical rows leave out undefined ones, so a
    // header plus one user gives 2.
    private static int rows(byte[] xls) throws Exception {
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
            return workbook.getSheetAt(0).getPhysicalNumberOfRows();
        }
    }

    @Test
    void manageUsers() throws Exception {
        AdminClient admin = AdminClient.login(rest, "admin");
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        String name = "u-" + sfx;
        // A mobile-style number: 137 followed by eight random digits, eleven digits in all.
        String tel = "137" + RandomUtil.randomNumbers(8);
        admin.post("/role/save", "name", "ur-" + sfx, "pid", "0", "type", 1);
        String roleId = jdbc.queryForObject("select f_id from sys_role where f_name = ?", String.class, "ur-" + sfx);
        admin.post("/organization/save", "name", "uo-" + sfx);
        String orgId = jdbc.queryForObject("select f_id from sys_organization where f_name = ?", String.class, "uo-" + sfx);

        // save with photo and related roles / organisations
        String otherParams = "{\"roles\":[\"" + roleId + "\"],\"organizations\":[\"" + orgId + "\"],\"regions\":[]}";
        // exchange posts the multipart form, with three bytes as the photo's file part.
        assertThat(admin.exchange("/user/save", HttpMethod.POST, form("name", name, "aname", "User " + sfx, "tel", tel,
                "email", name + "@example.org", "otherParams", otherParams, "file", file(new byte[]{1, 2, 3}, "a.png")), Map.class))
                .containsEntry("code", 200);
        String id = jdbc.queryForObject("select f_id from sys_user where f_name = ?", String.class, name);
        Map user = data(admin.get("/user/findOne", "id", id));
        assertThat(user).containsEntry("tel", tel).containsEntry("roleNames", Collections.singletonList("ur-" + sfx))
                .containsEntry("orgNames", Collections.singletonList("uo-" + sfx));
        // The photo has been stored and linked to the user through imgid.
        assertThat(user.get("imgid")).isNotNull();
        assertThat((Map) data(admin.get("/user/queryPage", "filterParam", "name_EQ_" + name, "page", 1, "size", 5))).containsEntry("total", 1);
        // Two conditions joined by ';' must both hold. The user, saved without a sex, still
        // matches sex_EQ_0.
        assertThat((Map) data(admin.get("/user/queryPage", "filterParam", "name_EQ_" + name + ";sex_EQ_0", "page", 1, "size", 5))).containsEntry("total", 1);
        assertThat((List) data(admin.get("/user/queryList", "filterParam", "name_EQ_" + name))).hasSize(1);
        assertThat((List<Map>) data(admin.post("/user/roles", "id", id))).extracting(r -> r.get("id")).containsExactly(roleId);
        assertThat((List<Map>) data(admin.post("/user/orgs", "id", id))).extracting(r -> r.get("id")).containsExactly(orgId);
        assertThat((List) data(admin.post("/user/regions", "id", id))).isEmpty();
        assertThat((Map) data(admin.get("/user/queryByTel", "tel", tel))).containsEntry("id", id);
        // getRealTel returns the number in plain form.
        assertThat((String) data(admin.get("/user/getRealTel", "userId", id))).isEqualTo(tel);

        // passwords: set, log in, change, reset (then a reset is asked for), SMS-code checked modify
        assertThat(admin.post("/user/setPassword", "userId", id, "password", PASSWORD)).containsEntry("code", 200);
        AdminClient self = AdminClient.login(rest, name);
        assertThat(self.get("/user/validSecure")).containsEntry("code", 200);
        // A wrong old password is refused with status 500. New passwords are sent as MD5 hex.
        assertThat(self.post("/user/changePwd", "oldPwd", "wrong", "newPwd", SecureUtil.md5("x"))).containsEntry("status", 500);
        assertThat(self.post("/user/changePwd", "oldPwd", PASSWORD, "newPwd", SecureUtil.md5("x"))).containsEntry("code", 200);
        assertThat(admin.post("/user/resetPassword", "userId", id)).containsEntry("code", 200);
        // After the admin's reset, validSecure reports RESETPASSWORD on the user's existing login.
        assertThat(self.get("/user/validSecure")).containsEntry("status", "RESETPASSWORD");
        // the phone is found by its encrypted number; the code is the one sent to it (kept under the uid)
        String uid = (String) ((Map) data(rest.getForObject("/phoneLogin/getSmsCode?phoneNumber={t}", Map.class, tel))).get("uid");
        // The stored value is JSON, with the code under verifyCode.
        String code = JSON.parseObject((String) redisUtil.get("captcha:" + uid)).getString("verifyCode");
        // The code with an x in front is wrong, so the change is refused.
        assertThat(self.post("/user/modifyPassword", "phoneNum", tel, "verifyCode", "x" + code, "verifyCodeUid", uid,
                "password", PASSWORD)).containsEntry("status", 500);
        String otherTel = "137" + RandomUtil.randomNumbers(8);
        admin.post("/user/save", "name", "o" + name, "tel", otherTel);
        // The right code with another user's number is refused as well, so the code counts only
        // for the number it was sent to.
        assertThat(self.post("/user/modifyPassword", "phoneNum", otherTel, "verifyCode", code, "verifyCodeUid", uid,
                "password", PASSWORD)).containsEntry("status", 500);
        // Removes that other user.
        admin.post("/user/batchDelete", "ids", jdbc.queryForObject("select f_id from sys_user where f_name = ?", String.class, "o" + name));
        String newPassword = SecureUtil.md5("by phone");
        assertThat(self.post("/user/modifyPassword", "phoneNum", tel, "verifyCode", code, "verifyCodeUid", uid,
                "password", newPassword)).containsEntry("code", 200);
        // The new password works at the app login endpoint, called with no session.
        assertThat(rest.postForObject("/login/rest/app/login", form("username", name, "password", newPassword), Map.class)).containsEntry("code", 200);

        // online users come from the live tokens
        Map count = data(admin.get("/user/queryCount"));
        // The online list must include user id "1" and this user, both of whom logged in earlier
        // in the test.
        assertThat((List<Map>) count.get("users")).extracting(u -> u.get("userid")).contains("1", id);

        // roles replaced, Excel out and back in, phone masked
        assertThat(admin.post("/user/upRoles", "id", id, "otherParams", "{\"roles\":[]}")).containsEntry("code", 200);
        assertThat((List) data(admin.post("/user/roles", "id", id))).isEmpty();
        byte[] xls = admin.exchange("/user/export?filterParam=name_EQ_" + name, HttpMethod.GET, null, byte[].class);
        // Filtered to this one user, the export holds a header row and one data row.
        assertThat(rows(xls)).isEqualTo(2);
        // The template holds the header row only.
        assertThat(rows(admin.exchange("/user/exportTemplate", HttpMethod.GET, null, byte[].class))).isOne();
        // The exported sheet is imported with updateSupport true, so the existing user is updated,
        // and the answer's message names him.
        assertThat((String) data(admin.exchange("/user/import", HttpMethod.POST, form("file", file(xls, "users.xls"),
                "updateSupport", true, "orgId", orgId), Map.class))).contains(name);
        assertThat(admin.post("/user/encryptPhone", "phone", tel)).containsEntry("code", 200);
        // encryptPhone rewrites the stored f_tel into a masked form that contains ****.
        assertThat(jdbc.queryForObject("select f_tel from sys_user where f_id = ?", String.class, id)).contains("****");
        // decryptPhone is given the plain number here and must still answer 200.
        assertThat(admin.post("/user/decryptPhone", "encryptPhone", tel)).containsEntry("code", 200);

        // batch save and delete
        assertThat(admin.post("/user/batchSave", "usersJson", "[{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"aname\":\"renamed\"}]"))
                .containsEntry("code", 200);
        assertThat((Map) data(admin.get("/user/findOne", "id", id))).containsEntry("aname", "renamed");
        admin.post("/user/save", "name", name + "-2");
        String id2 = jdbc.queryForObject("select f_id from sys_user where f_name = ?", String.class, name + "-2");
        // Single and batch deletion are both tried. Afterwards neither user row is left, and the
        // first user has no role links.
        assertThat(admin.post("/user/delete", "id", id)).containsEntry("code", 200);
        assertThat(admin.post("/user/batchDelete", "ids", id2)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_user where f_id in (?, ?)", Integer.class, id, id2)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from sys_user_role where f_userid = ?", Integer.class, id)).isZero();
        // Clean-up; these results are not checked.
        admin.post("/role/delete", "id", roleId);
        admin.post("/organization/delete", "id", orgId);
    }

    @Test
    void usersOfARegionWhenTheRangeIsOrganisationsOnly() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        admin.post("/region/save", "name", "ug-" + sfx, "code", "ug" + sfx);
        String region = jdbc.queryForObject("select f_id from sys_region where f_code = ?", String.class, "ug" + sfx);
        admin.post("/organization/save", "name", "ugo-" + sfx);
        // f_id_path is read too, because the filter matches on the organisation's id path.
        Map<String, Object> org = jdbc.queryForMap("select f_id, f_id_path from sys_organization where f_name = ?", "ugo-" + sfx);
        // The user belongs to both the organisation and the region.
        admin.post("/user/save", "name", "ugu-" + sfx, "otherParams",
                "{\"roles\":[],\"organizations\":[\"" + org.get("f_id") + "\"],\"regions\":[\"" + region + "\"]}");
        // The current range is saved and restored in finally, because the bean is shared with
        // other tests.
        Integer range = ssoConfig.getTenantUserRange();
        ssoConfig.setTenantUserRange(TenantUserRangeEnum.ORG.getValue());
        try {
            // Q_oidpath_S_IN matches the organisation path. With the region also given, exactly
            // this one user must come back.
            assertThat((List<Map>) ((Map) data(admin.get("/user/queryPage", "filterParam", "Q_oidpath_S_IN=" + org.get("f_id_path"),
                    "regionId", region, "page", 1, "size", 5))).get("records")).extracting(u -> u.get("name")).containsExactly("ugu-" + sfx);
        } finally {
            ssoConfig.setTenantUserRange(range);
        }
        // Clean-up of the user, the organisation and the region.
        admin.post("/user/batchDelete", "ids", jdbc.queryForObject("select f_id from sys_user where f_name = ?", String.class, "ugu-" + sfx));
        admin.post("/organization/delete", "id", org.get("f_id"));
        admin.post("/region/delete", "id", region);
    }
}
