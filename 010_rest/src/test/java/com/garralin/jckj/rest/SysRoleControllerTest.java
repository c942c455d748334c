/*
 * Drives the role endpoints end to end over HTTP against the server on a random port, and checks
 * the results through the API and directly in the database. The single test builds a group with
 * two child roles, all named with a random suffix, so that a LIKE filter on that suffix finds only
 * this run's rows. It then reorders and nests the roles, binds a user, and grants a system, a menu
 * and sub-functions. Next it logs in as that user to see the granted menu, and finally deletes the
 * group. Each step uses rows made by earlier steps, so the calls must run in this order.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.PASSWORD;
import static com.garralin.jckj.rest.AdminClient.data;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Roles (/role) and their grants of systems, menus and sub-functions through the running application;
 * a user then gets the menus of his roles.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SysRoleControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // Returns the f_id of the one row whose column equals the value. queryForObject throws when no
    // row or more than one row matches, so the value must be unique, which the random suffix
    // provides. Table and column are pasted into the SQL and must be fixed names taken from the
    // test.
    private String id(String table, String column, String value) {
        return jdbc.queryForObject("select f_id from " + table + " where " + column + " = ?", String.class, value);
    }

    @Test
    void manageRoles() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // The first eight hex characters of a dashless random UUID. Every name created below
        // carries it, so rows left by other runs don't match the filters.
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        // A pid of "0" makes a top-level role. The group gets type 0 and the two roles under it
        // get type 1.
        admin.post("/role/save", "name", "rg-" + sfx, "pid", "0", "type", 0);
        String group = id("sys_role", "f_name", "rg-" + sfx);
        admin.post("/role/save", "name", "r1-" + sfx, "pid", group, "type", 1);
        admin.post("/role/save", "name", "r2-" + sfx, "pid", group, "type", 1);
        String r1 = id("sys_role", "f_name", "r1-" + sfx);
        String r2 = id("sys_role", "f_name", "r2-" + sfx);
        // name_LIKE_-<sfx> matches all three names, because each one ends in "-" plus the suffix.
        // The tree, list, page and count queries below must all agree on these three rows.
        String filter = "name_LIKE_-" + sfx;

        // The tree nests r1 and r2 under the group, so a single top-level node comes back, with
        // its children in creation order.
        assertThat((List<Map>) data(admin.get("/role/queryTree", "filterParam", filter))).singleElement()
                .satisfies(g -> assertThat((List<Map>) g.get("children")).extracting(r -> r.get("id")).containsExactly(r1, r2));
        assertThat((List) data(admin.get("/role/queryList", "filterParam", filter))).hasSize(3);
        // With a page size of 2 the total is still 3, because the total counts every match and not
        // just the rows on the page.
        assertThat((Map) data(admin.get("/role/queryPage", "filterParam", filter, "page", 1, "size", 2))).containsEntry("total", 3);
        assertThat((Integer) data(admin.get("/role/queryCount", "filterParam", filter))).isEqualTo(3);
        // findOne on the group also returns its two children.
        assertThat((List) ((Map) data(admin.get("/role/findOne", "id", group))).get("children")).hasSize(2);

        // order: r1 to the bottom, then r2 dragged into r1
        admin.post("/role/sort", "id", r1, "pid", group, "flag", 4);
        // Listing by pid now gives r2 before r1, so the list follows the stored sort order rather
        // than creation order.
        assertThat((List<Map>) data(admin.get("/role/queryList", "filterParam", "pid_EQ_" + group))).extracting(r -> r.get("id")).containsExactly(r2, r1);
        // A drag of type inner makes r1 the parent of r2. Level 3 follows from the chain: the
        // group is at the top, r1 is one below it, and r2 is one below r1.
        admin.post("/role/drag", "id", r2, "refId", r1, "type", "inner");
        assertThat((Map) data(admin.get("/role/findOne", "id", r2))).containsEntry("pid", r1).containsEntry("level", 3);

        // users of a role
        admin.post("/user/save", "name", "ru-" + sfx);
        String user = id("sys_user", "f_name", "ru-" + sfx);
        // A password is set so that this user can log in under his own name further down.
        admin.post("/user/setPassword", "userId", user, "password", PASSWORD);
        assertThat(admin.post("/role/bindUsers", "roleId", r1, "userIds", user)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/role/users", "roleId", r1))).extracting(u -> u.get("id")).containsExactly(user);
        assertThat((Map) data(admin.post("/role/pageUsers", "roleId", r1, "page", 1, "size", 5))).containsEntry("total", 1);
        // With noRoleId the page lists users who are not in r1. The name filter narrows the search
        // to the one user, who is in r1, so no records come back.
        assertThat((List<Map>) ((Map) data(admin.post("/role/pageUsers", "noRoleId", r1, "filterParam", "name_EQ_ru-" + sfx,
                "page", 1, "size", 5))).get("records")).isEmpty();

        // grants: system, menu, sub-functions
        admin.post("/system/save", "name", "rs-" + sfx, "key", "rs-" + sfx, "type", 1);
        String system = id("sys_system", "f_key", "rs-" + sfx);
        admin.post("/menu/saveOrUp", "name", "rm-" + sfx, "key", "rm-" + sfx, "systemId", system, "group", 0);
        String menu = id("sys_menu", "f_key", "rm-" + sfx);
        // subFunction/save returns the new id as its data, so unlike the system and the menu it
        // needs no database lookup.
        String sf1 = data(admin.post("/subFunction/save", "name", "rf1-" + sfx, "key", "rf1-" + sfx, "systemId", system, "menuId", menu, "pid", "0"));
        String sf2 = data(admin.post("/subFunction/save", "name", "rf2-" + sfx, "key", "rf2-" + sfx, "systemId", system, "menuId", menu, "pid", "0"));

        // The system grant is made from both sides, first from the role and then from the system
        // for r1 and r2. Removing r2 on the role side leaves only r1 on the system side, so both
        // sides act on one relation.
        assertThat(admin.post("/role/saveRelateSystems", "id", r1, "systemIds", system)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/role/relateSystems", "id", r1))).extracting(s -> s.get("id")).containsExactly(system);
        admin.post("/role/saveSystemRoles", "systemId", system, "roleIds", r1 + "," + r2);
        assertThat((List<Map>) data(admin.post("/role/systemRelateRoles", "systemId", system))).extracting(r -> r.get("id")).containsExactlyInAnyOrder(r1, r2);
        admin.post("/role/removeRelateSystems", "id", r2, "systemIds", system);
        assertThat((List<Map>) data(admin.post("/role/systemRelateRoles", "systemId", system))).extracting(r -> r.get("id")).containsExactly(r1);
        // saveRoleSystem grants r2 this system's menu, and role/menus then reports that menu for
        // r2.
        assertThat(admin.post("/system/saveRoleSystem", "id", system, "roleIds", r2, "menuIds", menu)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.get("/role/menus", "id", r2, "appId", system))).extracting(m -> m.get("id")).containsExactly(menu);

        assertThat(admin.post("/role/saveRoleMenus", "id", r1, "appId", system, "menuIds", menu)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.get("/role/menus", "id", r1, "appId", system))).extracting(m -> m.get("id")).containsExactly(menu);
        // Saving sub-functions replaces the role's set for that menu. Saving sf1,sf2 and then sf2
        // alone leaves sf2 only.
        assertThat(admin.post("/role/saveRoleSubFunctions", "id", r1, "menuId", menu, "subFunctionIds", sf1 + "," + sf2)).containsEntry("code", 200);
        admin.post("/role/saveRoleSubFunctions", "id", r1, "menuId", menu, "subFunctionIds", sf2);
        assertThat((List<Map>) data(admin.get("/role/subFunctions", "id", r1, "menuId", menu))).extracting(f -> f.get("id")).containsExactly(sf2);

        // the user's menus follow from his role
        AdminClient self = AdminClient.login(rest, "ru-" + sfx);
        // The user sees the menu only through his membership of r1. After removeUsers the same
        // call, made without logging in again, returns an empty menu list.
        assertThat((List<Map>) ((Map) data(self.get("/system/queryInfoByKey", "systemKey", "rs-" + sfx))).get("menu"))
                .extracting(m -> m.get("id")).containsExactly(menu);
        admin.post("/role/removeUsers", "roleId", r1, "userIds", user);
        assertThat((List) ((Map) data(self.get("/system/queryInfoByKey", "systemKey", "rs-" + sfx))).get("menu")).isEmpty();

        // a group takes its roles with it, not the roles nested in a role
        assertThat(admin.post("/role/batchDelete", "ids", r2 + "," + group)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_role where f_id in (?, ?, ?)", Integer.class, group, r1, r2)).isZero();
        // a role already removed is no error
        assertThat(admin.post("/role/batchDelete", "ids", r1)).containsEntry("code", 200);
        // Removes the user; the result is not checked.
        admin.post("/user/delete", "id", user);
    }
}
