package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Management jobs through the running application, logged in as the super admin: systems and groups, product consult,
 * menus (with the menu tree per user roles), sub-functions, themes and images.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SystemMenuJobsTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    private final String u = RandomUtil.randomNumbers(8);

    @Test
    void systemsAndGroups() {
        String admin = login("admin");
        String key = "a2sys" + u;
        MultiValueMap<String, Object> form = form("name", "sys " + u, "key", key, "type", "0");
        form.add("logofile", file("logo.png"));
        form.add("bgfile", file("bg.png"));
        assertThat(call(admin, HttpMethod.POST, "/system/save", form).getStatusCodeValue()).isEqualTo(200);
        String id = idOf(data(get(admin, "/system/queryAll")), "key", key);
        assertThat(jdbc.queryForObject("select count(*) from sys_image where f_objectid = ?", Integer.class, id)).isEqualTo(2);
        assertThat(call(admin, HttpMethod.POST, "/system/save", form("name", "other", "key", key)).getStatusCodeValue()).isEqualTo(500);

        post(admin, "/system/saveGroup", "name", "grp " + u);
        String groupId = idOf(data(get(admin, "/system/systemGroups")), "name", "grp " + u);
        post(admin, "/system/save", "id", id, "name", "sys " + u, "key", key, "type", "0", "groupid", groupId);
        Map group = ((List<Map>) data(get(admin, "/system/systemGroups"))).stream().filter(g -> groupId.equals(g.get("id"))).findFirst().get();
        assertThat((List<Map>) group.get("systems")).extracting(s -> s.get("key")).containsExactly(key);

        post(admin, "/system/stateUp", "id", id, "state", "1");
        assertThat((Map) ((Map) data(get(admin, "/system/queryInfoByKey?key=" + key))).get("system")).containsEntry("id", id).containsEntry("state", 1);
        assertThat((Map) ((Map) data(get(admin, "/system/queryInfoByKey2?key=" + key))).get("system")).containsEntry("key", key);
        for (String list : Arrays.asList("/system/queryListByUser", "/system/queryList", "/system/queryListNotInRole?roleId=none" + u)) {
            assertThat((List<Map>) data(get(admin, list))).extracting(s -> s.get("key")).contains(key);
        }
        assertThat((Integer) data(get(admin, "/system/queryCount"))).isPositive();
        assertThat((List) data(get(admin, "/system/userSys"))).isNotEmpty();
        assertThat(data(get(admin, "/system/encryption"))).isNotNull();

        post(admin, "/system/deleteGroup", "groupId", groupId);
        assertThat(jdbc.queryForObject("select f_groupid from sys_system where f_id = ?", String.class, id)).isNull();
        post(admin, "/system/delete", "id", id);
        assertThat((List<Map>) data(get(admin, "/system/queryAll"))).extracting(s -> s.get("key")).doesNotContain(key);
        assertThat(jdbc.queryForObject("select count(*) from sys_image where f_objectid = ?", Integer.class, id)).isZero();
    }

    @Test
    void productConsult() {
        String admin = login("admin");
        String desc = "consult " + u;
        HttpHeaders headers = headers(admin);
        headers.setContentType(MediaType.APPLICATION_JSON);
        Map ok = rest.postForObject("/system/saveSystemConsult", new HttpEntity<>(map("tel", "138" + u, "desc", desc), headers), Map.class);
        assertThat(ok).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_system_consult where f_desc = ?", Integer.class, desc)).isEqualTo(1);
        Map refused = rest.postForObject("/system/saveSystemConsult", new HttpEntity<>(map("desc", desc), headers), Map.class);
        assertThat(refused).containsEntry("message", "参数不合法");

        ResponseEntity<byte[]> excel = rest.exchange("/system/exportSystemConsult", HttpMethod.GET, new HttpEntity<>(headers(admin)), byte[].class);
        assertThat(excel.getStatusCodeValue()).isEqualTo(200);
        assertThat(excel.getBody()).isNotEmpty();
    }

    @Test
    void menus() {
        String admin = login("admin");
        String systemId = newSystem(admin);
        String m1 = menu(admin, systemId, "m1", "-1"), m2 = menu(admin, systemId, "m2", m1), m3 = menu(admin, systemId, "m3", "-1");
        assertThat(tree(data(get(admin, "/menu/queryTree?group=0&systemId=" + systemId)))).isEqualTo("[m1[m2], m3]");
        assertThat((Map) data(get(admin, "/menu/queryMenuByKey?menuKey=m3" + u + "&systemId=" + systemId))).containsEntry("id", m3);

        post(admin, "/menu/sortUp", "flag", "1", "id", m3, "pid", "-1", "systemId", systemId);
        post(admin, "/menu/updateDefault", "menuId", m3);
        post(admin, "/menu/updateIsolate", "menuId", m3, "tenantId", "0", "flag", "1");
        List<Map> top = (List<Map>) data(get(admin, "/menu/queryTree?group=0&systemId=" + systemId));
        assertThat(tree(top)).isEqualTo("[m3, m1[m2]]");
        assertThat(top.get(0)).containsEntry("isolate", 1);
        assertThat((Map) data(get(admin, "/menu/findOne?id=" + m3))).containsEntry("isdefault", 1);
        assertThat(tree(((Map) data(get(admin, "/menu/userMenus?systemId=" + systemId))).get("menu"))).isEqualTo("[m3, m1[m2]]");
        assertThat(tree(data(get(admin, "/system/queryAppMenuTree?key=a2sys" + u)))).isEqualTo("[m3, m1[m2]]");

        post(admin, "/menu/delete", "id", m1);
        assertThat(tree(data(get(admin, "/menu/queryTree?group=0&systemId=" + systemId)))).isEqualTo("[m3]");
        assertThat(jdbc.queryForObject("select count(*) from sys_menu where f_id = ?", Integer.class, m2)).isZero();
    }

    @Test
    void menuTreeFollowsTheUserRoles() {
        String admin = login("admin");
        String systemId = newSystem(admin);
        String key = "a2sys" + u;
        String m1 = menu(admin, systemId, "m1", "-1"), m2 = menu(admin, systemId, "m2", m1), m3 = menu(admin, systemId, "m3", "-1");
        String userA = user("a2ua" + u, m1, m2), userB = user("a2ub" + u, m3);

        assertThat(tree(((Map) data(get(login(userA), "/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m1[m2]]");
        assertThat(tree(((Map) data(get(login(userB), "/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m3]");
        assertThat(tree(((Map) data(get(admin, "/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m1[m2], m3]");
    }

    @Test
    void subFunctions() {
        String admin = login("admin");
        String systemId = newSystem(admin);
        String menuId = menu(admin, systemId, "m1", "-1");
        String batch = "/subFunction/batchSave?pid=0&systemId=" + systemId + "&menuId=" + menuId;
        json(admin, batch, "[{\"name\":\"f1\",\"key\":\"f1\",\"children\":[{\"name\":\"f1a\",\"key\":\"f1a\"}]},{\"name\":\"f2\",\"key\":\"f2\"}]");
        json(admin, batch, "[{\"name\":\"f1\",\"key\":\"f1\",\"children\":[{\"name\":\"f1b\",\"key\":\"f1b\"}]}]");
        String f3 = (String) data(post(admin, "/subFunction/save", "name", "f3", "key", "f3", "systemId", systemId, "menuId", menuId, "pid", "0"));
        assertThat(f3).isNotBlank();
        assertThat(sortedTree(data(get(admin, "/subFunction/query?filterParam=Q_menuId_S_EQ=" + menuId)))).isEqualTo("[f1[f1a, f1b], f2, f3]");
        assertThat(sortedTree(data(get(admin, "/subFunction/queryByMenuId?menuId=" + menuId)))).isEqualTo("[f1[f1a, f1b], f2, f3]");

        String f1 = jdbc.queryForObject("select f_id from sys_subfunction where f_menuid = ? and f_name = 'f1'", String.class, menuId);
        assertThat(call(admin, HttpMethod.POST, "/subFunction/batchDelete", form("ids", f1 + "," + f3)).getStatusCodeValue()).isEqualTo(500);
        List<String> children = jdbc.queryForList("select f_id from sys_subfunction where f_pid = ?", String.class, f1);
        post(admin, "/subFunction/batchDelete", "ids", String.join(",", children));
        post(admin, "/subFunction/batchDelete", "ids", f1);
        assertThat(sortedTree(data(get(admin, "/subFunction/queryByMenuId?menuId=" + menuId)))).isEqualTo("[f2, f3]");
    }

    @Test
    void themes() {
        String admin = login("admin");
        String key = "a2theme" + u;
        post(admin, "/theme/save", "key", key, "name", "theme " + u);
        Map theme = (Map) data(get(admin, "/theme/query?key=" + key));
        assertThat(theme).containsEntry("name", "theme " + u);
        assertThat((List<Map>) data(get(admin, "/theme/list?filterParam=Q_key_S_EQ=" + key))).hasSize(1);
        post(admin, "/theme/delete", "ids", theme.get("id"));
        assertThat(data(get(admin, "/theme/query?key=" + key))).isNull();
    }

    @Test
    void images() {
        MultiValueMap<String, Object> form = form("objectId", "a2obj" + u, "type", "3");
        form.add("file", file("a.png"));
        String id = rest.postForObject("/images/add", form, String.class);
        ResponseEntity<byte[]> image = rest.getForEntity("/images/{id}.png", byte[].class, id);
        assertThat(image.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        assertThat(image.getBody()).isEqualTo(PNG);
        rest.postForObject("/images/delete", form("id", id, "token", "x"), String.class);
        assertThat(rest.getForEntity("/images/{id}.png", byte[].class, id).getBody()).isNullOrEmpty();
    }

    private String newSystem(String token) {
        post(token, "/system/save", "name", "sys " + u, "key", "a2sys" + u, "type", "0");
        return idOf(data(get(token, "/system/queryAll")), "key", "a2sys" + u);
    }

    private String menu(String token, String systemId, String name, String pid) {
        post(token, "/menu/saveOrUp", "name", name, "key", name + u, "systemId", systemId, "pid", pid, "group", "0");
        return (String) ((Map) data(get(token, "/menu/queryMenuByKey?menuKey=" + name + u + "&systemId=" + systemId))).get("id");
    }

    /** A common user with password 123456 and one role granting the given menus. */
    private String user(String name, String... menuIds) {
        jdbc.update("insert into sys_user (f_id, f_name, f_aname, f_status) values (?, ?, ?, 1)", name, name, name);
        jdbc.update("insert into sys_user_security (f_id, f_password, f_encrypt) values (?, ?, 'MD5')", name, SecureUtil.md5("123456"));
        jdbc.update("insert into sys_role (f_id, f_name) values (?, ?)", "r" + name, "r" + name);
        jdbc.update("insert into sys_user_role (f_id, f_userid, f_roleid) values (?, ?, ?)", "ur" + name, name, "r" + name);
        for (String menuId : menuIds) {
            jdbc.update("insert into sys_role_menu (f_id, f_roleid, f_menuid) values (?, ?, ?)", "rm" + name + menuId, "r" + name, menuId);
        }
        return name;
    }

    /** Names of a tree sorted by name at each level. */
    private static String sortedTree(Object nodes) {
        if (nodes == null || ((List) nodes).isEmpty()) {
            return "";
        }
        return ((List<Map>) nodes).stream().map(n -> n.get("name") + sortedTree(n.get("children"))).sorted().collect(Collectors.joining(", ", "[", "]"));
    }

    /** Names of a tree as "[a[b, c], d]". */
    private static String tree(Object nodes) {
        if (nodes == null || ((List) nodes).isEmpty()) {
            return "";
        }
        return ((List<Map>) nodes).stream().map(n -> n.get("name") + tree(n.get("children"))).collect(Collectors.joining(", ", "[", "]"));
    }

    private String login(String name) {
        Map body = rest.postForObject("/login/rest/app/login", form("username", name, "password", SecureUtil.md5("123456")), Map.class);
        return (String) body.get("token");
    }

    private Map get(String token, String path) {
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers(token)), Map.class).getBody();
    }

    private Map post(String token, String path, Object... kv) {
        ResponseEntity<Map> response = call(token, HttpMethod.POST, path, form(kv));
        assertThat(response.getBody()).containsEntry("code", 200);
        return response.getBody();
    }

    private void json(String token, String path, String body) {
        HttpHeaders headers = headers(token);
        headers.setContentType(MediaType.APPLICATION_JSON);
        assertThat(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), Map.class).getBody()).containsEntry("code", 200);
    }

    private ResponseEntity<Map> call(String token, HttpMethod method, String path, MultiValueMap<String, Object> form) {
        return rest.exchange(path, method, new HttpEntity<>(form, headers(token)), Map.class);
    }

    private static HttpHeaders headers(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("access_token", token);
        return headers;
    }

    private static MultiValueMap<String, Object> form(Object... kv) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.add((String) kv[i], kv[i + 1]);
        }
        return form;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static ByteArrayResource file(String name) {
        return new ByteArrayResource(PNG) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private static Object data(Map body) {
        return body.get("data");
    }

    private static String idOf(Object list, String field, String value) {
        return (String) ((List<Map>) list).stream().filter(m -> value.equals(m.get(field))).findFirst()
                .orElseThrow(() -> new AssertionError(value + " not in " + Collections.singletonList(list))).get("id");
    }
}
