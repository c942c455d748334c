/*
 * Drives the running application over HTTP through AdminClient sessions and checks the results
 * against the database with JdbcTemplate. Each test first creates users, orgs, roles, regions or
 * tenants as the super admin "admin" and binds them to each other. It then logs in as the scoped
 * user and compares the returned id lists with ids read back by name. Every created name ends in
 * "-" plus a per-instance suffix, so the "name_LIKE_-" filters return only this test's rows.
 * Success is read as "code" 200 in the response map and refusal as "status" 500.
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
 * The rules the management jobs rest on, through the running application: tenant and business-admin
 * scoping of lists, role-level refusal, unique names, no deletion of a role in use, id paths kept on a move.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class ManagementRulesTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;

    // Eight characters of a fresh UUID. JUnit builds a new instance per test method by default, so
    // each test gets its own suffix, and reruns against the same database do not clash on the
    // unique names.
    private final String sfx = IdUtil.fastSimpleUUID().substring(0, 8);

    private String id(String table, String name) {
        // Looks a row up by exact name. queryForObject throws when no row or more than one row
        // matches, so it is only called for names the test created once.
        return jdbc.queryForObject("select f_id from " + table + " where f_name = ?", String.class, name);
    }

    // Saves the user, reads its id back by name, then sets the shared PASSWORD so
    // AdminClient.login can sign in as this user later. The password call needs the id, so this
    // order is required.
    private String user(AdminClient admin, String name) {
        admin.post("/user/save", "name", name);
        String id = id("sys_user", name);
        admin.post("/user/setPassword", "userId", id, "password", PASSWORD);
        return id;
    }

    // Creates an org under pid, with "0" used for a top-level org, and returns its id.
    private String org(AdminClient admin, String name, String pid) {
        admin.post("/organization/save", "name", name, "pid", pid);
        return id("sys_organization", name);
    }

    // Takes the list under "data" and keeps each element's "id" in the order returned.
    private static List<Object> ids(Map<String, Object> body) {
        return ((List<Map>) data(body)).stream().map(m -> m.get("id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void tenantScopesLists() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Setup: the tenant is bound to inOrg only. inChild sits under inOrg and holds the inside
        // user, while outOrg lies outside the tenant and holds the outside user.
        admin.post("/tenant/saveOrUp", "name", "st-" + sfx, "key", "st-" + sfx);
        String tenant = id("sys_tenant", "st-" + sfx);
        String inOrg = org(admin, "sto-" + sfx, "0");
        String inChild = org(admin, "stc-" + sfx, inOrg);
        String outOrg = org(admin, "stx-" + sfx, "0");
        admin.post("/tenant/bindOrgs", "tenantId", tenant, "orgIds", inOrg);
        String inside = user(admin, "stu-" + sfx);
        String outside = user(admin, "stv-" + sfx);
        admin.post("/organization/bindUsers", "orgId", inChild, "userIds", inside);
        admin.post("/organization/bindUsers", "orgId", outOrg, "userIds", outside);
        String tenantAdminId = user(admin, "sta-" + sfx);
        // isAdmin 1 makes this user the tenant's admin. It is bound to no org, yet the tenant's
        // user list must still show it.
        admin.post("/tenant/addTenantUsers", "userIds", tenantAdminId, "tenantId", tenant, "isAdmin", 1);
        // A role made by the super admin, which the tenant admin must not see.
        admin.post("/role/save", "name", "str-" + sfx, "pid", "0", "type", 1);

        AdminClient tenantAdmin = AdminClient.login(rest, "sta-" + sfx).inTenant(tenant);
        assertThat(tenantAdmin.post("/role/save", "name", "stt-" + sfx, "pid", "0", "type", 1)).containsEntry("code", 200);
        // The outside user is left out although its name matches the filter. The inside user is
        // found through the child of the bound org.
        assertThat(ids(tenantAdmin.get("/user/queryList", "filterParam", "name_LIKE_-" + sfx))).containsExactlyInAnyOrder(inside, tenantAdminId);
        assertThat(ids(tenantAdmin.get("/organization/queryList", "filterParam", "name_LIKE_-" + sfx))).containsExactlyInAnyOrder(inOrg, inChild);
        // Only the role the tenant admin saved itself comes back, not str- from the super admin.
        assertThat(ids(tenantAdmin.get("/role/queryList", "filterParam", "name_LIKE_-" + sfx))).containsExactly(id("sys_role", "stt-" + sfx));
        // The super admin sees all three users, including the one outside the tenant.
        assertThat(ids(admin.get("/user/queryList", "filterParam", "name_LIKE_-" + sfx))).contains(inside, outside, tenantAdminId);
    }

    @Test
    void businessAdminScopesLists() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Two of each kind are created: one is bound to the business admin and one is a decoy.
        // This way every exact list assertion shows the filtering by bindings.
        admin.post("/role/save", "name", "sbr-" + sfx, "pid", "0", "type", 1);
        admin.post("/role/save", "name", "sbx-" + sfx, "pid", "0", "type", 1);
        String role = id("sys_role", "sbr-" + sfx);
        admin.post("/region/save", "name", "sbg-" + sfx, "code", "sbg" + sfx);
        admin.post("/region/save", "name", "sbh-" + sfx, "code", "sbh" + sfx);
        String region = id("sys_region", "sbg-" + sfx);
        String org = org(admin, "sbo-" + sfx, "0");
        org(admin, "sbp-" + sfx, "0");
        String bizUser = user(admin, "sbu-" + sfx);
        admin.post("/bizManager/add", "userIds", bizUser);
        // The record made by /bizManager/add is found by its user id, because the bind calls take
        // the record's own id.
        String manage = jdbc.queryForObject("select f_id from sys_bizmanage where f_userid = ?", String.class, bizUser);
        admin.post("/bizManager/bindRoles", "bizManageId", manage, "roleIds", role);
        admin.post("/bizManager/bindRegions", "bizManageId", manage, "regionIds", region);
        admin.post("/bizManager/bindOrgs", "bizManageId", manage, "orgIds", org);
        String member = user(admin, "sbm-" + sfx);
        admin.post("/organization/bindUsers", "orgId", org, "userIds", member);
        // A user in no bound org, which must stay hidden.
        user(admin, "sbn-" + sfx);

        AdminClient bizAdmin = AdminClient.login(rest, "sbu-" + sfx);
        String filter = "name_LIKE_-" + sfx;
        assertThat(ids(bizAdmin.get("/role/queryList", "filterParam", filter))).containsExactly(role);
        assertThat(ids(bizAdmin.get("/region/queryList", "filterParam", filter))).containsExactly(region);
        // The paged query must apply the same scope; its rows sit under "records" in the page
        // object.
        assertThat((List<Map>) ((Map) data(bizAdmin.get("/region/queryPage", "filterParam", filter, "page", 1, "size", 10))).get("records"))
                .extracting(r -> r.get("id")).containsExactly(region);
        assertThat(ids(bizAdmin.get("/organization/queryList", "filterParam", filter))).containsExactly(org);
        // Only the member of the bound org is listed. The business admin's own user and sbn- are
        // not.
        assertThat(ids(bizAdmin.get("/user/queryList", "filterParam", filter))).containsExactly(member);
    }

    @Test
    void routesRefuseLowerRoleLevels() {
        AdminClient admin = AdminClient.login(rest, "admin");
        user(admin, "slc-" + sfx);
        String bizUser = user(admin, "slb-" + sfx);
        admin.post("/bizManager/add", "userIds", bizUser);
        // Three levels: slc- is a plain user, slb- a business admin, and admin the super admin.
        AdminClient common = AdminClient.login(rest, "slc-" + sfx);
        AdminClient bizAdmin = AdminClient.login(rest, "slb-" + sfx);

        assertThat(common.get("/user/queryCount")).containsEntry("code", 200);
        // A plain user reaches the user count but is refused the role and org lists.
        assertThat(common.get("/role/queryList")).containsEntry("status", 500);
        assertThat(common.get("/organization/queryList")).containsEntry("status", 500);
        assertThat(bizAdmin.get("/role/queryList")).containsEntry("code", 200);
        assertThat(bizAdmin.get("/tenant/queryPage", "page", 1, "size", 5)).containsEntry("status", 500);
        // A business admin may not add business admins.
        assertThat(bizAdmin.post("/bizManager/add", "userIds", bizUser)).containsEntry("status", 500);
        assertThat(admin.get("/tenant/queryPage", "page", 1, "size", 5)).containsEntry("code", 200);
    }

    @Test
    void namesAreUnique() {
        AdminClient admin = AdminClient.login(rest, "admin");
        // Type 0 makes a group, which later serves as a second parent for the same role name.
        admin.post("/role/save", "name", "sng-" + sfx, "pid", "0", "type", 0);
        String group = id("sys_role", "sng-" + sfx);
        assertThat(admin.post("/role/save", "name", "snr-" + sfx, "pid", "0", "type", 1)).containsEntry("code", 200);
        // The same name under the same parent is refused. The same name under the group, in the
        // next step, is accepted, so role names clash only within one parent.
        assertThat(admin.post("/role/save", "name", "snr-" + sfx, "pid", "0", "type", 1)).containsEntry("status", 500);
        assertThat(admin.post("/role/save", "name", "snr-" + sfx, "pid", group, "type", 1)).containsEntry("code", 200);
        String root = org(admin, "sno-" + sfx, "0");
        assertThat(admin.post("/organization/save", "name", "snc-" + sfx, "pid", root)).containsEntry("code", 200);
        // Org names likewise clash under the same parent.
        assertThat(admin.post("/organization/save", "name", "snc-" + sfx, "pid", root)).containsEntry("status", 500);
        assertThat(admin.post("/tenant/saveOrUp", "name", "snt-" + sfx, "key", "snt-" + sfx)).containsEntry("code", 200);
        // A second tenant with the same name is refused even though its key differs.
        assertThat(admin.post("/tenant/saveOrUp", "name", "snt-" + sfx, "key", "snk-" + sfx)).containsEntry("status", 500);
        assertThat(admin.post("/user/save", "name", "snu-" + sfx)).containsEntry("code", 200);
        assertThat(admin.post("/user/save", "name", "snu-" + sfx)).containsEntry("status", 500);
    }

    @Test
    void roleInUseIsNotDeleted() {
        AdminClient admin = AdminClient.login(rest, "admin");
        admin.post("/role/save", "name", "sdr-" + sfx, "pid", "0", "type", 1);
        String role = id("sys_role", "sdr-" + sfx);
        String holder = user(admin, "sdu-" + sfx);
        admin.post("/role/bindUsers", "roleId", role, "userIds", holder);
        // Both single and batch delete are refused while a user holds the role. Once that user is
        // removed, the delete succeeds and the row is gone.
        assertThat(admin.post("/role/delete", "id", role)).containsEntry("status", 500);
        assertThat(admin.post("/role/batchDelete", "ids", role)).containsEntry("status", 500);
        admin.post("/role/removeUsers", "roleId", role, "userIds", holder);
        assertThat(admin.post("/role/delete", "id", role)).containsEntry("code", 200);
        assertThat(jdbc.queryForObject("select count(*) from sys_role where f_id = ?", Integer.class, role)).isZero();
    }

    @Test
    void orgMoveKeepsIdPaths() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String root = org(admin, "smr-" + sfx, "0");
        String a = org(admin, "sma-" + sfx, root);
        String b = org(admin, "smb-" + sfx, root);
        String a1 = org(admin, "smc-" + sfx, a);
        // Saving a with its own id and a new pid moves it from under root to under b.
        assertThat(admin.post("/organization/save", "id", a, "name", "sma-" + sfx, "pid", b)).containsEntry("code", 200);
        assertThat((Map) data(admin.get("/organization/findOne", "id", a))).containsEntry("pid", b).containsEntry("idpath", root + "->" + b + "->" + a);
        // The move also rewrites the path of a1, which sits below a, while b's own path is
        // unchanged.
        assertThat((Map) data(admin.get("/organization/findOne", "id", a1))).containsEntry("idpath", root + "->" + b + "->" + a + "->" + a1);
        assertThat((Map) data(admin.get("/organization/findOne", "id", b))).containsEntry("idpath", root + "->" + b);
    }
}
