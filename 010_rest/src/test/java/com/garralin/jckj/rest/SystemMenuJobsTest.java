/*
 * Runs management jobs end to end as the super admin through the running application. These cover
 * systems with logo and background images and their groups, and product consults exported to
 * Excel. They also cover menus with their sort, default and isolate flags, menu trees per user
 * role, batches of sub-functions, themes and raw images. JUnit makes a new instance for each test,
 * so each test gets its own random eight-digit u, which goes into keys and names and keeps runs
 * apart. Helpers create systems and menus through the API and users straight in the database.
 * Returned trees are flattened into strings such as "[a[b, c], d]", so a whole structure is
 * checked in one assertion.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.form;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.MultiValueMap;

/**
 * Management jobs through the running application, logged in as the super admin: systems and groups, product consult,
 * menus (with the menu tree per user roles), sub-functions, themes and images.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SystemMenuJobsTest {

    // Both arrays start with the eight-byte PNG signature and differ only in their last three
    // bytes, so a returned body shows which upload it came from.
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
    private static final byte[] BACKGROUND = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 4, 5, 6};

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // Eight random digits, set once per test instance.
    private final String u = RandomUtil.randomNumbers(8);

    @Test
    void systemsAndGroups() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String key = "a2sys" + u;
        // Multipart form values are sent as text, including the type "0".
        MultiValueMap<String, Object> form = form("name", "sys " + u, "key", key, "type", "0");
        // logofile and bgfile carry the two images. bgfile gets different bytes, so that the two
        // addresses can be told apart.
        form.add("logofile", file("logo.png"));
        form.add("bgfile", file("bg.png", BACKGROUND));
        // entity returns the whole response, which lets the HTTP status be checked.
        assertThat(admin.entity("/system/save", HttpMethod.POST, form, Map.class).getStatusCodeValue()).isEqualTo(200);
        // The new id is picked out of all systems by its key.
        String id = idOf(data(admin.get("/system/queryAll")), "key", key);
        // Two image rows, the logo and the background, point at the system.
        assertThat(jdbc.queryForObject("select count(*) from sys_image where f_objectid = ?", Integer.class, id)).isEqualTo(2);
        // the answers that show systems carry the logo and the background as addresses that give their bytes
        Map shown = (Map) ((Map) data(admin.get("/system/queryInfoByKey?key=" + key))).get("system");
        // Fetching each address returns exactly the bytes that were uploaded.
        assertThat(rest.getForObject(URI.create((String) shown.get("logoUrl")), byte[].class)).isEqualTo(PNG);
        assertThat(rest.getForObject(URI.create((String) shown.get("bgUrl")), byte[].class)).isEqualTo(BACKGROUND);
        // queryInfoByKey2 and queryListByUser must show the same two addresses.
        assertThat((Map) ((Map) data(admin.get("/system/queryInfoByKey2?key=" + key))).get("system"))
                .containsEntry("logoUrl", shown.get("logoUrl")).containsEntry("bgUrl", shown.get("bgUrl"));
        assertThat((List<Map>) data(admin.get("/system/queryListByUser"))).filteredOn(s -> key.equals(s.get("key")))
                .extracting(s -> s.get("logoUrl"), s -> s.get("bgUrl")).containsExactly(tuple(shown.get("logoUrl"), shown.get("bgUrl")));
        // A second system with the same key is refused with HTTP status 500.
        assertThat(admin.entity("/system/save", HttpMethod.POST, form("name", "other", "key", key), Map.class).getStatusCodeValue()).isEqualTo(500);

        assertThat(admin.post("/system/saveGroup", "name", "grp " + u)).containsEntry("code", 200);
        String groupId = idOf(data(admin.get("/system/systemGroups")), "name", "grp " + u);
        // Saving with the existing id updates the system and puts it into the group.
        assertThat(admin.post("/system/save", "id", id, "name", "sys " + u, "key", key, "type", "0", "groupid", groupId)).containsEntry("code", 200);
        Map group = ((List<Map>) data(admin.get("/system/systemGroups"))).stream().filter(g -> groupId.equals(g.get("id"))).findFirst().get();
        assertThat((List<Map>) group.get("systems")).extracting(s -> s.get("key")).containsExactly(key);

        assertThat(admin.post("/system/stateUp", "id", id, "state", "1")).containsEntry("code", 200);
        assertThat((Map) ((Map) data(admin.get("/system/queryInfoByKey?key=" + key))).get("system")).containsEntry("id", id).containsEntry("state", 1);
        assertThat((Map) ((Map) data(admin.get("/system/queryInfoByKey2?key=" + key))).get("system")).containsEntry("key", key);
        // The system shows up in each of the three listings. queryListNotInRole gets a made-up
        // role id, so it leaves no system out.
        for (String list : Arrays.asList("/system/queryListByUser", "/system/queryList", "/system/queryListNotInRole?roleId=none" + u)) {
            assertThat((List<Map>) data(admin.get(list))).extracting(s -> s.get("key")).contains(key);
        }
        // The next three calls only check that each endpoint answers with data.
        assertThat((Integer) data(admin.get("/system/queryCount"))).isPositive();
        assertThat((List) data(admin.get("/system/userSys"))).isNotEmpty();
        assertThat(data(admin.get("/system/encryption"))).isNotNull();

        // Deleting the group keeps its systems and clears their f_groupid.
        assertThat(admin.post("/system/deleteGroup", "groupId", groupId)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select f_groupid from sys_system where f_id = ?", String.class, id)).isNull();
        assertThat(admin.post("/system/delete", "id", id)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.get("/system/queryAll"))).extracting(s -> s.get("key")).doesNotContain(key);
        // Deleting the system also deletes its image rows.
        assertThat(jdbc.queryForObject("select count(*) from sys_image where f_objectid = ?", Integer.class, id)).isZero();
    }

    @Test
    void productConsult() throws Exception {
        AdminClient admin = AdminClient.login(rest, "admin");
        String desc = "consult " + u;
        // The consult is saved with a tel and a desc, and its row is then counted by desc. The
        // same desc without a tel is refused, and the answer's message shows this.
        Map ok = admin.postJson("/system/saveSystemConsult", map("tel", "138" + u, "desc", desc));
        assertThat(ok).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_system_consult where f_desc = ?", Integer.class, desc)).isEqualTo(1);
        Map refused = admin.postJson("/system/saveSystemConsult", map("desc", desc));
        assertThat(refused).containsEntry("message", "参数不合法");

        // Without a time window the export still answers 200 with a non-empty file.
        ResponseEntity<byte[]> excel = admin.entity("/system/exportSystemConsult", HttpMethod.GET, null, byte[].class);
        assertThat(excel.getStatusCodeValue()).isEqualTo(200);
        assertThat(excel.getBody()).isNotEmpty();

        // an export for a time window lists the consults saved inside it, with their times
        admin.postJson("/system/saveSystemConsult", map("tel", "139" + u, "desc", "second " + desc));
        // A window in the year 2000 holds none of this run's consults.
        assertThat(consults(admin, "2000-01-01 00:00:00", "2000-01-02 00:00:00")).noneMatch(row -> row.contains(desc));
        Date now = new Date();
        // A window from an hour before now to an hour after covers both consults saved just above.
        List<String> rows = consults(admin, DateUtil.formatDateTime(DateUtil.offsetHour(now, -1)), DateUtil.formatDateTime(DateUtil.offsetHour(now, 1)));
        // The first row is the header, and its last column is the consult time.
        assertThat(rows.get(0)).endsWith("|咨询时间");
        // Both rows that contain desc, the first consult and the "second" one, must end in today's
        // date and an eight-character time such as 14:05:09. matches checks the whole row, so the
        // time has to be the last column.
        assertThat(rows).filteredOn(row -> row.contains(desc)).hasSize(2).allMatch(row -> row.matches(".*\\|" + DateUtil.today() + " [\\d:]{8}"));
    }

    /** The rows of the consult export for a time window, each as "tel|desc|time". */
    private List<String> consults(AdminClient admin, String startTime, String endTime) throws Exception {
        // The window goes in as startTime and endTime, in yyyy-MM-dd HH:mm:ss form.
        byte[] xls = admin.exchange("/system/exportSystemConsult?startTime=" + startTime + "&endTime=" + endTime, HttpMethod.GET, null, byte[].class);
        List<String> rows = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xls))) {
            // Each cell is formatted the way it displays and the cells are joined by '|'. A row of
            // tel, desc and time becomes "tel|desc|time".
            workbook.getSheetAt(0).forEach(row -> rows.add(StreamSupport.stream(row.spliterator(), false)
                    .map(cell -> new DataFormatter().formatCellValue(cell)).collect(Collectors.joining("|"))));
        }
        return rows;
    }

    @Test
    void menus() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String systemId = newSystem(admin);
        // m2 is a child of m1. A pid of "-1" makes a top-level menu.
        String m1 = menu(admin, systemId, "m1", "-1"), m2 = menu(admin, systemId, "m2", m1), m3 = menu(admin, systemId, "m3", "-1");
        // Menus come back in creation order: m1 with m2 under it, then m3.
        assertThat(tree(data(admin.get("/menu/queryTree?group=0&systemId=" + systemId)))).isEqualTo("[m1[m2], m3]");
        assertThat((Map) data(admin.get("/menu/queryMenuByKey?menuKey=m3" + u + "&systemId=" + systemId))).containsEntry("id", m3);

        // flag 1 moves m3 up among the system's top-level menus, ahead of m1.
        assertThat(admin.post("/menu/sortUp", "flag", "1", "id", m3, "pid", "-1", "systemId", systemId)).containsEntry("code", 200);
        assertThat(admin.post("/menu/updateDefault", "menuId", m3)).containsEntry("code", 200);
        // isolate is set for tenant "0", and the tree then shows isolate 1 on m3.
        assertThat(admin.post("/menu/updateIsolate", "menuId", m3, "tenantId", "0", "flag", "1")).containsEntry("code", 200);
        List<Map> top = (List<Map>) data(admin.get("/menu/queryTree?group=0&systemId=" + systemId));
        assertThat(tree(top)).isEqualTo("[m3, m1[m2]]");
        assertThat(top.get(0)).containsEntry("isolate", 1);
        assertThat((Map) data(admin.get("/menu/findOne?id=" + m3))).containsEntry("isdefault", 1);
        // userMenus and queryAppMenuTree follow the same order. The key a2sys+u is the one
        // newSystem gave this system.
        assertThat(tree(((Map) data(admin.get("/menu/userMenus?systemId=" + systemId))).get("menu"))).isEqualTo("[m3, m1[m2]]");
        assertThat(tree(data(admin.get("/system/queryAppMenuTree?key=a2sys" + u)))).isEqualTo("[m3, m1[m2]]");

        // Deleting m1 also removes its child m2, which the table check confirms.
        assertThat(admin.post("/menu/delete", "id", m1)).containsEntry("code", 200);
        assertThat(tree(data(admin.get("/menu/queryTree?group=0&systemId=" + systemId)))).isEqualTo("[m3]");
        assertThat(jdbc.queryForObject("select count(*) from sys_menu where f_id = ?", Integer.class, m2)).isZero();
    }

    @Test
    void menuTreeFollowsTheUserRoles() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String systemId = newSystem(admin);
        String key = "a2sys" + u;
        String m1 = menu(admin, systemId, "m1", "-1"), m2 = menu(admin, systemId, "m2", m1), m3 = menu(admin, systemId, "m3", "-1");
        // Each user gets a role of his own: user A is granted m1 and m2, user B only m3.
        String userA = user("a2ua" + u, m1, m2), userB = user("a2ub" + u, m3);

        // A user's menu tree holds only the menus of his roles, kept in their nesting, while the
        // admin sees every menu.
        assertThat(tree(((Map) data(AdminClient.login(rest, userA).get("/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m1[m2]]");
        assertThat(tree(((Map) data(AdminClient.login(rest, userB).get("/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m3]");
        assertThat(tree(((Map) data(admin.get("/system/queryInfoByKey?key=" + key))).get("menu"))).isEqualTo("[m1[m2], m3]");
    }

    @Test
    void subFunctions() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String systemId = newSystem(admin);
        String menuId = menu(admin, systemId, "m1", "-1");
        // batchSave adds a list of sub-functions, children included, under pid 0 for one menu.
        String batch = "/subFunction/batchSave?pid=0&systemId=" + systemId + "&menuId=" + menuId;
        assertThat(admin.postJson(batch, "[{\"name\":\"f1\",\"key\":\"f1\",\"children\":[{\"name\":\"f1a\",\"key\":\"f1a\"}]},{\"name\":\"f2\",\"key\":\"f2\"}]"))
                .containsEntry("code", 200);
        // Sending f1 again merges by key: f1 stays a single node and gets f1b next to f1a, instead
        // of a duplicate f1.
        assertThat(admin.postJson(batch, "[{\"name\":\"f1\",\"key\":\"f1\",\"children\":[{\"name\":\"f1b\",\"key\":\"f1b\"}]}]")).containsEntry("code", 200);
        // a blank pid is the top level too: f2 is there already
        assertThat(admin.postJson("/subFunction/batchSave?pid=&systemId=" + systemId + "&menuId=" + menuId, "[{\"name\":\"f2\",\"key\":\"f2\"}]"))
                .containsEntry("code", 200);
        // save returns the new id as its data.
        String f3 = AdminClient.data(admin.post("/subFunction/save", "name", "f3", "key", "f3", "systemId", systemId, "menuId", menuId, "pid", "0"));
        assertThat(f3).isNotBlank();
        // sortedTree is used because the order of sub-functions is not what this test checks.
        assertThat(sortedTree(data(admin.get("/subFunction/query?filterParam=Q_menuId_S_EQ=" + menuId)))).isEqualTo("[f1[f1a, f1b], f2, f3]");
        assertThat(sortedTree(data(admin.get("/subFunction/queryByMenuId?menuId=" + menuId)))).isEqualTo("[f1[f1a, f1b], f2, f3]");

        String f1 = jdbc.queryForObject("select f_id from sys_subfunction where f_menuid = ? and f_name = 'f1'", String.class, menuId);
        // Deleting f1 while it still has children is refused with HTTP 500, and f3, named in the
        // same call, is still listed at the end.
        assertThat(admin.entity("/subFunction/batchDelete", HttpMethod.POST, form("ids", f1 + "," + f3), Map.class).getStatusCodeValue()).isEqualTo(500);
        List<String> children = jdbc.queryForList("select f_id from sys_subfunction where f_pid = ?", String.class, f1);
        // The children are deleted first and then the parent.
        assertThat(admin.post("/subFunction/batchDelete", "ids", String.join(",", children))).containsEntry("code", 200);
        assertThat(admin.post("/subFunction/batchDelete", "ids", f1)).containsEntry("code", 200);
        assertThat(sortedTree(data(admin.get("/subFunction/queryByMenuId?menuId=" + menuId)))).isEqualTo("[f2, f3]");
    }

    @Test
    void themes() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String key = "a2theme" + u;
        assertThat(admin.post("/theme/save", "key", key, "name", "theme " + u)).containsEntry("code", 200);
        Map theme = (Map) data(admin.get("/theme/query?key=" + key));
        assertThat(theme).containsEntry("name", "theme " + u);
        assertThat((List<Map>) data(admin.get("/theme/list?filterParam=Q_key_S_EQ=" + key))).hasSize(1);
        // Once deleted by id, the theme's query by key returns no data.
        assertThat(admin.post("/theme/delete", "ids", theme.get("id"))).containsEntry("code", 200);
        assertThat(data(admin.get("/theme/query?key=" + key))).isNull();
    }

    @Test
    void images() {
        // The image is uploaded with the plain rest template and no login; objectId and type tie
        // it to an object.
        MultiValueMap<String, Object> form = form("objectId", "a2obj" + u, "type", "3");
        form.add("file", file("a.png"));
        // The answer body is the new image id as text.
        String id = rest.postForObject("/images/add", form, String.class);
        // The image is served at /images/<id>.png as image/png, with exactly the uploaded bytes.
        ResponseEntity<byte[]> image = rest.getForEntity("/images/{id}.png", byte[].class, id);
        assertThat(image.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        assertThat(image.getBody()).isEqualTo(PNG);
        rest.postForObject("/images/delete", form("id", id, "token", "x"), String.class);
        // a token of no login deletes nothing
        assertThat(rest.getForEntity("/images/{id}.png", byte[].class, id).getBody()).isEqualTo(PNG);
        // A real token comes from the app login with the admin's password.
        String token = (String) rest.postForObject("/login/rest/app/login", form("username", "admin", "password", AdminClient.PASSWORD),
                Map.class).get("token");
        rest.postForObject("/images/delete", form("id", id, "token", token), String.class);
        // After this deletion the image address answers with no body.
        assertThat(rest.getForEntity("/images/{id}.png", byte[].class, id).getBody()).isNullOrEmpty();
    }

    // Saves the system with key a2sys+u and finds its id in queryAll. Each test calls this at most
    // once, because a second save with the same key is refused.
    private String newSystem(AdminClient admin) {
        assertThat(admin.post("/system/save", "name", "sys " + u, "key", "a2sys" + u, "type", "0")).containsEntry("code", 200);
        return idOf(data(admin.get("/system/queryAll")), "key", "a2sys" + u);
    }

    // Menu keys are name+u, so each name is unique within a test. The id is read back through
    // queryMenuByKey.
    private String menu(AdminClient admin, String systemId, String name, String pid) {
        assertThat(admin.post("/menu/saveOrUp", "name", name, "key", name + u, "systemId", systemId, "pid", pid, "group", "0")).containsEntry("code", 200);
        return (String) ((Map) data(admin.get("/menu/queryMenuByKey?menuKey=" + name + u + "&systemId=" + systemId))).get("id");
    }

    /** A common user with password 123456 and one role granting the given menus. */
    private String user(String name, String... menuIds) {
        // Rows are written straight to the tables. They are the user, whose id is his name, and
        // his security row with the MD5 of 123456. Then come a role r+name, the user-role link,
        // and one role-menu link per menu. All ids come from the name, so they differ per user.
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

    // Builds a plain map from alternating keys and values, used for JSON bodies. An odd count
    // throws on the last key.
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    // An upload named name that carries the PNG bytes.
    private static ByteArrayResource file(String name) {
        return file(name, PNG);
    }

    private static ByteArrayResource file(String name, byte[] bytes) {
        return new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    // Reads the data field of a response body, or null when it is absent.
    private static Object data(Map body) {
        return body.get("data");
    }

    // Returns the id of the first map whose field equals value, where a null field is no match. If
    // nothing matches, the test fails with the list in the message.
    private static String idOf(Object list, String field, String value) {
        return (String) ((List<Map>) list).stream().filter(m -> value.equals(m.get(field))).findFirst()
                .orElseThrow(() -> new AssertionError(value + " not in " + Collections.singletonList(list))).get("id");
    }
}
