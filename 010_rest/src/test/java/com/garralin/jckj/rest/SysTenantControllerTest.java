/*
 * Drives the tenant endpoints end to end against the running application, and checks the results
 * through the API and directly in the database. A single test creates a tenant and users under a
 * random suffix, makes one user the tenant admin and acts as him. It then lets a registered app
 * ask for a user's tenants by sending appid and appsecret headers. Systems are bound with backend
 * URLs on this server's own port, so creating and removing tenant spaces calls back into the same
 * application. Menus, sub-functions, regions and organisations are bound too, and the
 * SyncDataProperties flag is flipped to make a space removal fail. Every step builds on earlier
 * rows and must run in order.
 */
package com.garralin.jckj.rest;

import static com.garralin.jckj.rest.AdminClient.PASSWORD;
import static com.garralin.jckj.rest.AdminClient.data;
import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import com.garralin.jckj.biz.config.SyncDataProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Tenants (/tenant) through the running application: the tenant, its users and admin, its systems (with a
 * tenant space made through a system whose backend is this server), menus, regions, organisations and
 * sub-functions.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings({"unchecked", "rawtypes"})
class SysTenantControllerTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    // The random port the server listens on. Backend URLs are built from it, so a system's backend
    // is this same server.
    @LocalServerPort
    private int port;
    // The application's live configuration bean. The test changes its ignoreTenantSpaceResult flag
    // and restores it in a finally block, because the bean is shared with the whole context.
    @Autowired
    private SyncDataProperties syncDataProperties;

    // Returns the f_id of the single row whose column equals the value. queryForObject throws on
    // zero or several matches, and the suffixed names keep each value unique.
    private String id(String table, String column, String value) {
        return jdbc.queryForObject("select f_id from " + table + " where " + column + " = ?", String.class, value);
    }

    @Test
    void manageTenants() {
        AdminClient admin = AdminClient.login(rest, "admin");
        String sfx = IdUtil.fastSimpleUUID().substring(0, 8);
        assertThat(admin.post("/tenant/saveOrUp", "name", "t-" + sfx, "key", "t-" + sfx)).containsEntry("code", 200);
        String tenant = id("sys_tenant", "f_name", "t-" + sfx);
        // The EQ filter on the unique name makes the total exactly 1.
        assertThat((Map) data(admin.get("/tenant/queryPage", "filterParam", "name_EQ_t-" + sfx, "page", 1, "size", 5))).containsEntry("total", 1);
        assertThat((Map) data(admin.post("/tenant/getTenantByKey", "key", "t-" + sfx))).containsEntry("id", tenant);

        // users: the admin gets the tenant-admin catalog
        admin.post("/user/save", "name", "tu-" + sfx);
        String user = id("sys_user", "f_name", "tu-" + sfx);
        admin.post("/user/setPassword", "userId", user, "password", PASSWORD);
        // Before the user joins, pageUsers lists him. After addTenantUsers the same query comes
        // back empty, which shows that pageUsers lists users not yet in the tenant.
        assertThat((List<Map>) ((Map) data(admin.post("/tenant/pageUsers", "tenantId", tenant, "filterParam", "name_EQ_tu-" + sfx,
                "page", 1, "size", 5))).get("records")).hasSize(1);
        // isAdmin 1 makes this user the tenant admin, which checkTenantAdmin later confirms under
        // his own login.
        assertThat(admin.post("/tenant/addTenantUsers", "userIds", user, "tenantId", tenant, "isAdmin", 1)).containsEntry("code", 200);
        assertThat((List) ((Map) data(admin.post("/tenant/pageUsers", "tenantId", tenant, "filterParam", "name_EQ_tu-" + sfx,
                "page", 1, "size", 5))).get("records")).isEmpty();
        // a tenant with two users is one row of its page
        admin.post("/user/save", "name", "tv-" + sfx);
        String second = id("sys_user", "f_name", "tv-" + sfx);
        admin.post("/tenant/addTenantUsers", "userIds", second, "tenantId", tenant, "isAdmin", 0);
        admin.post("/tenant/saveOrUp", "name", "tw-" + sfx, "key", "tw-" + sfx);
        // The LIKE filter matches the two tenants t- and tw-, and a page size of 2 holds both. The
        // tenant with two users is one record whose users list has two entries, not one record per
        // user.
        Map tenants = data(admin.get("/tenant/queryPage", "filterParam", "name_LIKE_-" + sfx, "page", 1, "size", 2));
        assertThat(tenants).containsEntry("total", 2);
        assertThat((List<Map>) tenants.get("records")).hasSize(2).anySatisfy(t -> assertThat((List) t.get("users")).hasSize(2));
        // The second user, the second tenant and the second user's account are removed again, so
        // later steps see only the first user in the tenant.
        admin.post("/tenant/deleteTenantUsers", "tenantId", tenant, "userIds", second);
        admin.post("/tenant/delete", "id", id("sys_tenant", "f_name", "tw-" + sfx));
        admin.post("/user/delete", "id", second);
        // The user logs in with the password set above and acts as tenant admin from here on.
        AdminClient tenantAdmin = AdminClient.login(rest, "tu-" + sfx);
        assertThat((Boolean) data(tenantAdmin.post("/tenant/checkTenantAdmin", "tenantId", tenant))).isTrue();
        assertThat((List<Map>) data(tenantAdmin.post("/tenant/getTenants"))).extracting(t -> t.get("id")).containsExactly(tenant);
        // inTenant(tenant) makes the call within this tenant, where the tenant admin's role list
        // must succeed.
        assertThat(tenantAdmin.inTenant(tenant).get("/role/queryList")).containsEntry("code", 200);

        // an app asks for the user's tenants
        Map<String, Object> app = new HashMap<>();
        app.put("name", "ta-" + sfx);
        app.put("key", "ta-" + sfx);
        // The app is added with the plain rest template, without an admin session. Its generated
        // appid and secret are then read from sys_app by its key.
        rest.postForObject("/app/addOne", app, Map.class);
        Map<String, Object> keys = jdbc.queryForMap("select f_id, f_appid, f_appsercet from sys_app where f_key = ?", "ta-" + sfx);
        HttpHeaders appHeaders = new HttpHeaders();
        appHeaders.set("appid", (String) keys.get("f_appid"));
        appHeaders.set("appsecret", (String) keys.get("f_appsercet"));
        // queryUserTenants is called with the app's credentials as headers instead of a login, and
        // answers with the user's tenant ids.
        assertThat((List) data(rest.exchange("/tenant/queryUserTenants?userid=" + user, HttpMethod.GET,
                new HttpEntity<>(appHeaders), Map.class).getBody())).containsExactly(tenant);
        // Removes the app again by its row id.
        rest.postForObject("/app/batchDelete?ids=" + keys.get("f_id"), null, Map.class);

        // systems and the tenant space made at the system's backend (this server's /tenant/createSpace)
        admin.post("/system/save", "name", "ts-" + sfx, "key", "ts-" + sfx, "type", 1, "supportspace", 1,
                "backendUrl", "http://localhost:" + port + "/ns-jckj2");
        String system = id("sys_system", "f_key", "ts-" + sfx);
        assertThat(admin.post("/tenant/bindSystems", "tenantId", tenant, "systemIds", system)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/tenant/systems", "tenantId", tenant))).extracting(s -> s.get("id")).containsExactly(system);
        // Binding has created exactly one tenant-space row for this tenant and system.
        assertThat(jdbc.queryForObject("select count(*) from sys_tenant_space where f_tenantid = ? and f_systemid = ?", Integer.class, tenant, system)).isOne();
        // The space endpoints are also called directly, and each one must answer 200.
        assertThat(admin.post("/tenant/createTenantSpace", "tenantId", tenant, "systemId", system)).containsEntry("code", 200);
        assertThat(admin.post("/tenant/createSpace", "tenantId", tenant)).containsEntry("code", 200);
        assertThat(admin.post("/tenant/removeSpace", "tenantId", tenant)).containsEntry("code", 200);
        // a construct system over two systems at one address: its removal removes both spaces
        String backend = "http://localhost:" + port + "/ns-jckj2";
        // The first system is type 2 and serves as the construct; the second is type 1. Both share
        // one backend.
        admin.post("/system/save", "name", "tc-" + sfx, "key", "tc-" + sfx, "type", 2, "supportspace", 1, "backendUrl", backend);
        admin.post("/system/save", "name", "tx-" + sfx, "key", "tx-" + sfx, "type", 1, "supportspace", 1, "backendUrl", backend);
        String construct = id("sys_system", "f_key", "tc-" + sfx), other = id("sys_system", "f_key", "tx-" + sfx);
        // Menus are written straight to the table. Two root menus named r go one into each plain
        // system. Two menus named c belong to the construct, and their f_relmenuid points at those
        // roots. All ids carry the suffix. These links are the way the construct reaches the two
        // systems under it.
        jdbc.update("insert into sys_menu (f_id, f_name, f_pid, f_systemid, f_group, f_relmenuid) values (?, 'r', '-1', ?, 0, null),"
                + " (?, 'r', '-1', ?, 0, null), (?, 'c', '-1', ?, 0, ?), (?, 'c', '-1', ?, 0, ?)", "r1" + sfx, system, "r2" + sfx, other,
                "c1" + sfx, construct, "r1" + sfx, "c2" + sfx, construct, "r2" + sfx);
        assertThat(admin.post("/tenant/bindSystems", "tenantId", tenant, "systemIds", construct)).containsEntry("code", 200);
        String spaces = "select count(*) from sys_tenant_space where f_tenantid = ? and f_systemid in (?, ?)";
        // After the construct is bound, both systems its menus link to have a space for the
        // tenant, which makes two rows.
        assertThat(jdbc.queryForObject(spaces, Integer.class, tenant, system, other)).isEqualTo(2);
        assertThat(admin.post("/tenant/removeBindSystems", "tenantId", tenant, "systemIds", construct)).containsEntry("code", 200);
        // Unbinding the construct removes both spaces.
        assertThat(jdbc.queryForObject(spaces, Integer.class, tenant, system, other)).isZero();

        // menus, sub-functions, regions, organisations
        admin.post("/menu/saveOrUp", "name", "tm-" + sfx, "key", "tm-" + sfx, "systemId", system, "group", 0);
        String menu = id("sys_menu", "f_key", "tm-" + sfx);
        Map<String, Object> tenantMenu = new HashMap<>();
        tenantMenu.put("tenantid", tenant);
        tenantMenu.put("systemid", system);
        tenantMenu.put("menuid", menu);
        // bindMenus takes a JSON list of tenant-menu rows in the body, while the tenant and system
        // also go in the query string.
        assertThat(admin.postJson("/tenant/bindMenus?tenantId=" + tenant + "&systemId=" + system, Collections.singletonList(tenantMenu)))
                .containsEntry("code", 200);
        // Tenant menus come back as link rows, so the menu id sits under menuid rather than id.
        // Sub-functions below work the same way under subfunctionid.
        assertThat((List<Map>) data(admin.post("/tenant/menus", "tenantId", tenant, "systemId", system))).extracting(m -> m.get("menuid")).containsExactly(menu);
        String sf = data(admin.post("/subFunction/save", "name", "tf-" + sfx, "key", "tf-" + sfx, "systemId", system, "menuId", menu, "pid", "0"));
        assertThat(admin.post("/tenant/bindSubFunctions", "tenantId", tenant, "menuId", menu, "subFunctionIds", sf)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/tenant/subFunctions", "tenantId", tenant, "menuId", menu))).extracting(f -> f.get("subfunctionid")).containsExactly(sf);
        admin.post("/region/save", "name", "tr-" + sfx, "code", "tr" + sfx);
        String region = id("sys_region", "f_code", "tr" + sfx);
        assertThat(admin.post("/tenant/bindRegions", "tenantId", tenant, "regionIds", region)).containsEntry("code", 200);
        assertThat((List<Map>) data(admin.post("/tenant/regions", "tenantId", tenant))).extracting(r -> r.get("id")).containsExactly(region);
        admin.post("/organization/save", "name", "to-" + sfx);
        String org = id("sys_organization", "f_name", "to-" + sfx);
        assertThat(admin.post("/tenant/bindOrgs", "tenantId", tenant, "orgIds", org)).containsEntry("code", 200);
        // The binding is checked in sys_tenant_organization, where it must be the tenant's only
        // row; queryForObject would throw if there were more.
        assertThat(jdbc.queryForObject("select f_orgid from sys_tenant_organization where f_tenantid = ?", String.class, tenant)).isEqualTo(org);

        // a space that can't be removed keeps the system bound
        boolean ignore = syncDataProperties.isIgnoreTenantSpaceResult();
        syncDataProperties.setIgnoreTenantSpaceResult(false);
        // An empty backend URL makes space removal fail. With the result no longer ignored, the
        // unbinding answers status 500.
        jdbc.update("update sys_system set f_backendurl = '' where f_id = ?", system);
        try {
            assertThat(admin.post("/tenant/removeBindSystems", "tenantId", tenant, "systemIds", system)).containsEntry("status", 500);
        } finally {
            syncDataProperties.setIgnoreTenantSpaceResult(ignore);
        }
        // The failed unbinding has left the system bound.
        assertThat((List<Map>) data(admin.post("/tenant/systems", "tenantId", tenant))).extracting(s -> s.get("id")).containsExactly(system);
        // Once the backend URL is restored, the same unbinding succeeds and takes the space with
        // it.
        jdbc.update("update sys_system set f_backendurl = ? where f_id = ?", "http://localhost:" + port + "/ns-jckj2", system);
        assertThat(admin.post("/tenant/removeBindSystems", "tenantId", tenant, "systemIds", system)).containsEntry("code", 200);
        assertThat((List) data(admin.post("/tenant/systems", "tenantId", tenant))).isEmpty();
        assertThat(jdbc.queryForObject("select count(*) from sys_tenant_space where f_tenantid = ?", Integer.class, tenant)).isZero();

        // users leave, tenant goes
        assertThat(admin.post("/tenant/deleteTenantUsers", "tenantId", tenant, "userIds", user)).containsEntry("code", 200);
        // Asked again with his existing login, checkTenantAdmin now answers false, because he has
        // left the tenant.
        assertThat((Boolean) data(tenantAdmin.post("/tenant/checkTenantAdmin", "tenantId", tenant))).isFalse();
        assertThat(admin.post("/tenant/delete", "id", tenant)).containsEntry("code", 200);
        // Deleting the tenant removes its row.
        assertThat(jdbc.queryForObject("select count(*) from sys_tenant where f_id = ?", Integer.class, tenant)).isZero();
        // Clean-up; these results are not checked.
        admin.post("/organization/delete", "id", org);
        admin.post("/user/delete", "id", user);
    }
}
