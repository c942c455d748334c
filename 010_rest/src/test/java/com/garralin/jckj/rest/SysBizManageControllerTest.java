/*
 * Walks the business-administrator endpoints as one ordered scenario with the admin client. It
 * creates a user, role, region and organisation with a random suffix and finds their ids through
 * SQL, turns the user into a business administrator, binds and reads back the ranges, and logs in
 * as that user to check the range he sees. It then creates a manager on a role and checks that the
 * role's member becomes a business administrator, deletes both, and cleans up. Later steps depend
 * on ids found in earlier ones, so the steps cannot be reordered freely.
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
 * Business administrators (/bizManager) through the running application: made from users, bound to roles,
 * regions and organisations, and managers bound to a role.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SysBizManageControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // Table and column are pasted into the SQL and only the value is bound; queryForObject throws
    // unless exactly one row matches, which is why every created name carries the random suffix.
    private String id(String table, String column, String value) {
        return jdbc.queryForObject("select f_id from " + table + " where " + column + " = ?", String.class, value);
    }

    @Test
    void manageBusinessAdministrators() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Eight hex characters of a UUID keep the names of this run apart from rows left by other
        // runs.
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        admin.post("/user/save", "name", "bu-" + sfx);
        String user = id("sys_user", "f_name", "bu-" + sfx);
        // The password is set so that the same user can log in as a business administrator further
        // down.
        admin.post("/user/setPassword", "userId", user, "password", PASSWORD);
        admin.post("/role/save", "name", "br-" + sfx, "pid", "0", "type", 1);
        String role = id("sys_role", "f_name", "br-" + sfx);
        admin.post("/region/save", "name", "bg-" + sfx, "code", "bg" + sfx);
        String region = id("sys_region", "f_code", "bg" + sfx);
        admin.post("/organization/save", "name", "bo-" + sfx);
        String org = id("sys_organization", "f_name", "bo-" + sfx);

        // Before add, pageUsers finds the new user among the candidates; after add the same filter
        // finds none, so users already made administrators drop out of the list.
        assertThat((List) ((Map) data(admin.post("/bizManager/pageUsers", "filterParam", "name_EQ_bu-" + sfx, "page", 1, "size", 5)))
                .get("records")).hasSize(1);
        assertThat(admin.post("/bizManager/add", "userIds", user)).containsEntry("code", 200);
        assertThat((List) ((Map) data(admin.post("/bizManager/pageUsers", "filterParam", "name_EQ_bu-" + sfx, "page", 1, "size", 5)))
                .get("records")).isEmpty();
        // add returns no id, so the administrator record is found by scanning the first 50 rows
        // for this userId; if it is not among them, get() throws.
        List<Map> page = (List<Map>) ((Map) data(admin.get("/bizManager/queryPage", "page", 1, "size", 50))).get("records");
        String manage = page.stream().filter(m -> user.equals(m.get("userId"))).findFirst().get().get("id").toString();

        assertThat(admin.post("/bizManager/bindRoles", "bizManageId", manage, "roleIds", role)).containsEntry("code", 200);
        assertThat(admin.post("/bizManager/bindRegions", "bizManageId", manage, "regionIds", region)).containsEntry("code", 200);
        assertThat(admin.post("/bizManager/bindOrgs", "bizManageId", manage, "orgIds", org)).containsEntry("code", 200);
        // A role bound through bindRoles comes back with manageable set to 1.
        assertThat((List<Map>) data(admin.post("/bizManager/roles", "bizManageId", manage))).singleElement()
                .satisfies(r -> assertThat(r).containsEntry("id", role).containsEntry("manageable", 1));
        assertThat((List<Map>) data(admin.post("/bizManager/regions", "bizManageId", manage))).extracting(r -> r.get("id")).containsExactly(region);
        assertThat((List<Map>) data(admin.post("/bizManager/orgs", "bizManageId", manage))).extracting(o -> o.get("id")).containsExactly(org);
        // a bound role that no longer exists is left out
        admin.post("/bizManager/bindRoles", "bizManageId", manage, "roleIds", role + ",gone-" + sfx);
        // Rebinding with the role plus a missing id still returns exactly the one existing role.
        assertThat((List<Map>) data(admin.post("/bizManager/roles", "bizManageId", manage))).extracting(r -> r.get("id")).containsExactly(role);

        // the business administrator reads his own range
        AdminClient bizAdmin = AdminClient.login(rest, "bu-" + sfx);
        // queryUserManager returns the caller's own range as sysRoles and organizations.
        Map range = data(bizAdmin.get("/bizManager/queryUserManager"));
        assertThat((List<Map>) range.get("sysRoles")).extracting(r -> r.get("id")).containsExactly(role);
        assertThat((List<Map>) range.get("organizations")).extracting(o -> o.get("id")).containsExactly(org);

        // a manager bound to a role: the role's users become business administrators
        admin.post("/role/save", "name", "bm-" + sfx, "pid", "0", "type", 1);
        String managedRole = id("sys_role", "f_name", "bm-" + sfx);
        admin.post("/user/save", "name", "bv-" + sfx);
        String member = id("sys_user", "f_name", "bv-" + sfx);
        admin.post("/role/bindUsers", "roleId", managedRole, "userIds", member);
        // a filter naming a role outside his range does not widen it
        assertThat((List) ((Map) data(bizAdmin.get("/user/queryPage", "filterParam", "Q_rid_S_IN=" + managedRole, "page", 1, "size", 5)))
                .get("records")).isEmpty();
        // objectid names the managed role, with type 1; the body carries one role with readable 1,
        // manageable 0 and allocatable 0, and one organisation with readable 1.
        String body = "{\"objectid\":\"" + managedRole + "\",\"type\":1,\"roles\":[{\"id\":\"" + role
                + "\",\"readable\":1,\"manageable\":0,\"allocatable\":0}],\"organs\":[{\"id\":\"" + org + "\",\"readable\":1}]}";
        // The manager is created by the business administrator, not by admin, and its id is read
        // from the response data.
        String manager = ((Map) data(bizAdmin.postJson("/bizManager/addManager", body))).get("id").toString();
        Map found = data(bizAdmin.get("/bizManager/queryManager", "managerId", manager));
        // The manageable value of 0 from the request is kept, unlike the 1 given by bindRoles.
        assertThat((List<Map>) found.get("roles")).singleElement().satisfies(r -> assertThat(r).containsEntry("manageable", 0));
        assertThat((List<Map>) found.get("organs")).extracting(o -> o.get("id")).containsExactly(org);
        // Saving the manager stamps its id on the role's f_managerid and adds a sys_bizmanage row
        // with the same id for the role's member.
        assertThat(jdbc.queryForObject("select f_managerid from sys_role where f_id = ?", String.class, managedRole)).isEqualTo(manager);
        assertThat(jdbc.queryForObject("select count(*) from sys_bizmanage where f_id = ? and f_userid = ?", Integer.class, manager, member)).isOne();

        // deleting a business administrator takes his catalog away
        assertThat(admin.post("/bizManager/delete", "ids", manage + "," + manager)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_user_catalog where f_userid in (?, ?)", Integer.class, user, member)).isZero();
        // a role manager saved with nothing to manage makes no business administrator of the role's users
        assertThat(admin.postJson("/bizManager/addManager", "{\"objectid\":\"" + managedRole + "\",\"type\":1}")).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_user_catalog where f_userid = ?", Integer.class, member)).isZero();
        // Cleanup results are not asserted, so a failed cleanup does not fail the test; users are
        // unbound from the role before the roles are deleted.
        admin.post("/role/removeUsers", "roleId", managedRole, "userIds", member);
        admin.post("/role/batchDelete", "ids", role + "," + managedRole);
        admin.post("/region/delete", "id", region);
        admin.post("/organization/delete", "id", org);
        admin.post("/user/batchDelete", "ids", user + "," + member);
    }
}
