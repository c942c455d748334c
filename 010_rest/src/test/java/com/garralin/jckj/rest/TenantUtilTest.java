/*
 * Integration test that sets up one tenant tied to one root organisation with an admin member and
 * an ordinary member, then reads TenantUtil under three fake requests in turn: one with no tenant
 * and no user, one as the admin, one as the ordinary user. request() builds each mock request and
 * binds it to the current thread. user() stores a user and its tenant link. @Transactional rolls
 * back the inserted rows, and the @AfterEach hook unbinds the request so that a later test on the
 * same thread does not see it.
 */
package com.garralin.jckj.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.jckj.biz.entity.SysOrganization;
import com.garralin.jckj.biz.entity.SysTenant;
import com.garralin.jckj.biz.entity.SysTenantOrganization;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.entity.SysUserTenant;
import com.garralin.jckj.biz.mapper.SysOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysTenantMapper;
import com.garralin.jckj.biz.mapper.SysTenantOrganizationMapper;
import com.garralin.jckj.biz.mapper.SysUserMapper;
import com.garralin.jckj.biz.mapper.SysUserTenantMapper;
import com.garralin.jckj.biz.util.LoginUtil;
import com.garralin.jckj.biz.util.TenantUtil;
import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.SsoUser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The current tenant comes from the access_tenant header (none: the super tenant "0"); its organisations scope
 * the queries, and only a user marked admin in sys_tenant_user is its tenant admin.
 */
@SpringBootTest(classes = NsJckjApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Transactional
class TenantUtilTest {

    @Autowired
    private SysTenantMapper sysTenantMapper;
    @Autowired
    private SysUserTenantMapper sysUserTenantMapper;
    @Autowired
    private SysTenantOrganizationMapper sysTenantOrganizationMapper;
    @Autowired
    private SysOrganizationMapper sysOrganizationMapper;
    @Autowired
    private SysUserMapper sysUserMapper;

    @AfterEach
    void clearRequest() {
        // Request attributes are bound to the thread, so without this reset the last mock request
        // would stay visible to whatever runs next on this thread.
        RequestContextHolder.resetRequestAttributes();
    }

    private void request(String tenantId, String userId) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A null tenant leaves the header out entirely, which is how the super-tenant case is
        // produced.
        if (tenantId != null) {
            request.addHeader(TenantUtil.TENANT_HEADER, tenantId);
        }
        if (userId != null) {
            // Both id fields carry the same value, and both users get the commonUser catalog, so
            // the isAdmin flag written by user() is the only thing that differs between the admin
            // and the ordinary user.
            SsoUser ssoUser = new SsoUser();
            ssoUser.setId(userId);
            ssoUser.setUserid(userId);
            ssoUser.setUserCatalog(RoleLevelEnum.commonUser.getValue());
            // The logged-in user reaches TenantUtil through this generated access token in the
            // access_token header.
            request.addHeader("access_token", LoginUtil.genereateRpcAccessToken(ssoUser).getAccessToken());
        }
        // Each call replaces the previous binding, so every assertion that follows reads the
        // request built most recently.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    private String user(String tenantId, int isAdmin) {
        SysUser user = new SysUser();
        // The nanoTime suffix keeps each inserted name distinct.
        user.setName("tenant-test-" + System.nanoTime());
        sysUserMapper.insert(user);
        // This reads the id that the insert has just filled into the entity, so the link row must
        // be written after the insert.
        sysUserTenantMapper.insert(SysUserTenant.builder().userid(user.getId()).tenantid(tenantId).isAdmin(isAdmin).build());
        return user.getId();
    }

    @Test
    void scopesSuperTenantTenantAdminAndOrdinaryUser() {
        SysOrganization org = new SysOrganization();
        org.setName("tenant-test-org");
        org.setPid("0");
        org.setLevel(1);
        sysOrganizationMapper.insert(org);
        // The id exists only after the insert, so the idpath, which holds just this root's own id,
        // needs a second write through updateById.
        org.setIdpath(org.getId());
        sysOrganizationMapper.updateById(org);
        SysTenant tenant = new SysTenant();
        // The tenant id is set by hand with a nanoTime suffix so that it is unique, and it is then
        // reused as the header value.
        tenant.setId("gw" + System.nanoTime());
        tenant.setName("tenant-test");
        tenant.setKey("tenant-test");
        sysTenantMapper.insert(tenant);
        SysTenantOrganization tenantOrg = new SysTenantOrganization();
        tenantOrg.setTenantid(tenant.getId());
        tenantOrg.setOrgid(org.getId());
        sysTenantOrganizationMapper.insert(tenantOrg);
        String adminId = user(tenant.getId(), 1);
        String userId = user(tenant.getId(), 0);

        request(null, null);
        assertThat(TenantUtil.isSuperTenant()).isTrue();
        assertThat(TenantUtil.getTenant().getId()).isEqualTo("0");

        request(tenant.getId(), adminId);
        assertThat(TenantUtil.isSuperTenant()).isFalse();
        assertThat(TenantUtil.isTenantAdmin()).isTrue();
        // Only one organisation was linked to the tenant, so the scope must be exactly that one
        // id.
        assertThat(TenantUtil.getTenantOrgIds()).containsExactly(org.getId());
        assertThat(TenantUtil.getTenant().getUsers()).extracting(SysUser::getId).contains(adminId, userId);

        request(tenant.getId(), userId);
        assertThat(TenantUtil.isTenantAdmin()).isFalse();
        // The ordinary user gets the same organisation scope as the admin, because the scope
        // follows the tenant and not the admin flag.
        assertThat(TenantUtil.getTenantOrgIds()).containsExactly(org.getId());
    }
}
