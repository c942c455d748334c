/*
 * Walks the organisation endpoints as one ordered scenario with the admin client. It builds a root
 * and two children with a random suffix, checks the tree, list, page, count and path views, links
 * one user to each child and counts users from the root, then checks that a linked organisation
 * cannot be deleted until its user is removed. Ids are read back by name through SQL, so each name
 * carries the suffix and must be unique.
 */
package com.garralin.jckj.rest;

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
 * Organisations (/organization) through the running application: the tree, its users and deletion.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SysOrganizationControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // queryForObject needs exactly one row with this name, which the random suffix provides.
    private String id(String table, String name) {
        return jdbc.queryForObject("select f_id from " + table + " where f_name = ?", String.class, name);
    }

    @Test
    void manageOrganisations() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        // The root is saved without a pid; its children are attached to it through batchSave.
        assertThat(admin.post("/organization/save", "name", "o-" + sfx)).containsEntry("code", 200);
        String root = id("sys_organization", "o-" + sfx);
        // batchSave takes the organisations as a JSON array string in the jsonOrgs form field,
        // both with the root as pid.
        assertThat(admin.post("/organization/batchSave", "jsonOrgs",
                "[{\"name\":\"o1-" + sfx + "\",\"pid\":\"" + root + "\"},{\"name\":\"o2-" + sfx + "\",\"pid\":\"" + root + "\"}]"))
                .containsEntry("code", 200);
        String o1 = id("sys_organization", "o1-" + sfx);
        String o2 = id("sys_organization", "o2-" + sfx);
        // The filter matches "o-", "o1-" and "o2-" followed by the suffix, since each contains "-"
        // + sfx, hence the counts of 3 below.
        String filter = "name_LIKE_-" + sfx;

        // With bindUser true the tree nests the children in order o1, o2 under the single root;
        // without it the root carries childCount 2.
        assertThat((List<Map>) data(admin.get("/organization/queryTree", "filterParam", filter, "bindUser", true))).singleElement()
                .satisfies(r -> assertThat((List<Map>) r.get("children")).extracting(o -> o.get("id")).containsExactly(o1, o2));
        assertThat((List<Map>) data(admin.get("/organization/queryTree", "filterParam", filter))).singleElement()
                .satisfies(r -> assertThat(r).containsEntry("childCount", 2));
        assertThat((List<Map>) data(admin.get("/organization/queryTreeById", "id", root))).extracting(o -> o.get("id")).containsExactly(root);
        assertThat((List) data(admin.get("/organization/queryList", "filterParam", filter))).hasSize(3);
        // The page is limited to 2 records, but total still reports all 3 matches.
        assertThat((Map) data(admin.get("/organization/queryPage", "filterParam", filter, "page", 1, "size", 2))).containsEntry("total", 3);
        assertThat((Integer) data(admin.get("/organization/queryCount", "filterParam", filter))).isEqualTo(3);
        // idpath joins ancestor ids with "->", and a direct child of the root is at level 2.
        assertThat((Map) data(admin.get("/organization/findOne", "id", o1))).containsEntry("idpath", root + "->" + o1).containsEntry("level", 2);

        // users of an organisation (and of its sub-organisations)
        admin.post("/user/save", "name", "ou1-" + sfx);
        admin.post("/user/save", "name", "ou2-" + sfx);
        String u1 = id("sys_user", "ou1-" + sfx);
        String u2 = id("sys_user", "ou2-" + sfx);
        // Newly saved users belong to no organisation, so they are listed by nonOrgUsers until
        // they are linked below.
        assertThat((List<Map>) data(admin.get("/organization/nonOrgUsers"))).extracting(u -> u.get("id")).contains(u1, u2);
        assertThat(admin.post("/organization/addUser", "orgId", o1, "userId", u1)).containsEntry("code", 200);
        assertThat(admin.post("/organization/bindUsers", "orgId", o2, "userIds", u2)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/organization/users", "orgId", o1))).extracting(u -> u.get("id")).containsExactly(u1);
        assertThat((Map) data(admin.post("/organization/orgUsers", "orgId", o2, "page", 1, "size", 5))).containsEntry("total", 1);
        // allUsers on the root counts users of its sub-organisations too, so one user in each
        // child gives a total of 2.
        assertThat((Map) data(admin.post("/organization/allUsers", "orgId", root, "page", 1, "size", 5))).containsEntry("total", 2);
        assertThat((List<Map>) data(admin.get("/organization/nonOrgUsers"))).extracting(u -> u.get("id")).doesNotContain(u1, u2);

        // deletion is refused while users are linked
        assertThat(admin.post("/organization/delete", "id", o1)).containsEntry("status", 500);
        assertThat(admin.post("/organization/removeUsers", "orgId", o1, "userIds", u1)).containsEntry("code", 200);
        assertThat((List) data(admin.post("/organization/users", "orgId", o1))).isEmpty();
        assertThat(admin.post("/organization/delete", "id", o1)).containsEntry("code", 200);
        admin.post("/organization/removeUsers", "orgId", o2, "userIds", u2);
        // o2 is emptied before batchDelete removes it together with the root; the count query then
        // confirms all three rows are gone.
        assertThat(admin.post("/organization/batchDelete", "ids", o2 + "," + root)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_organization where f_id in (?, ?, ?)", Integer.class, root, o1, o2)).isZero();
        admin.post("/user/batchDelete", "ids", u1 + "," + u2);
    }
}
