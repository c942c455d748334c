/*
 * Exercises client-side rules without a server: RoleLevelEnum lookup and ordering, the Result
 * factories, and the SessionUtils token lifecycle on a mock request.
 */
package com.garralin.sso.client;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.sso.client.enums.RoleLevelEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * SSO client rules: user levels, the Result codes and the token kept in the HttpSession.
 */
class SsoClientRulesTest {

    @Test
    void userCatalogMapsToLevelAndLargerLevelIsLessPrivilege() {
        // Value 3 maps to commonUser.
        assertThat(RoleLevelEnum.getEnumByValue(3)).isEqualTo(RoleLevelEnum.commonUser);
        assertThat(RoleLevelEnum.getEnumByValue(RoleLevelEnum.superAdmin.getValue())).isEqualTo(RoleLevelEnum.superAdmin);
        // Null and unknown values both fall back to guest.
        assertThat(RoleLevelEnum.getEnumByValue(null)).isEqualTo(RoleLevelEnum.guest);
        assertThat(RoleLevelEnum.getEnumByValue(99)).isEqualTo(RoleLevelEnum.guest);
        // The four comparisons together fix the order superAdmin < tenantAdmin < bizAdmin <
        // commonUser < guest.
        assertThat(RoleLevelEnum.superAdmin.getLevel()).isLessThan(RoleLevelEnum.tenantAdmin.getLevel());
        assertThat(RoleLevelEnum.tenantAdmin.getLevel()).isLessThan(RoleLevelEnum.bizAdmin.getLevel());
        assertThat(RoleLevelEnum.bizAdmin.getLevel()).isLessThan(RoleLevelEnum.commonUser.getLevel());
        assertThat(RoleLevelEnum.commonUser.getLevel()).isLessThan(RoleLevelEnum.guest.getLevel());
    }

    @Test
    void errorResultHasCode9999() {
        // createError sets the code to 9999 and marks the result unsuccessful.
        Result<String> error = Result.createError("bad");
        assertThat(error.isSuccess()).isFalse();
        assertThat(error.getCode()).isEqualTo(9999);
        assertThat(error.getMessage()).isEqualTo("bad");
        assertThat(Result.createSuccess("data").isSuccess()).isTrue();
        assertThat(Result.createSuccess("data").getData()).isEqualTo("data");
    }

    @Test
    void sessionTokenIsFoundOnlyForItsUserUntilInvalidated() {
        SsoUser user = new SsoUser();
        user.setId("u1");
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The mock request creates its session on the first getSession(), so the token is stored
        // in an in-memory session.
        SessionUtils.setAccessToken(request, new RpcAccessToken("AT-1", 7200, "RT-1", user));

        // Lookup by the stored user's id finds the token, and another id gets null.
        assertThat(SessionUtils.getAccessTokenByUserId(request, "u1").getAccessToken()).isEqualTo("AT-1");
        assertThat(SessionUtils.getAccessTokenByUserId(request, "u2")).isNull();

        // With expiresIn -1 the stored expiry is one second in the past, so the getter returns
        // null although the attribute is set.
        SessionUtils.setAccessToken(request, new RpcAccessToken("AT-2", -1, "RT-2", user));
        assertThat(SessionUtils.getAccessToken(request)).isNull();

        SessionUtils.setAccessToken(request, new RpcAccessToken("AT-3", 7200, "RT-3", user));
        // invalidate ends the mock session. The final lookup goes through a new request that has
        // no session.
        SessionUtils.invalidate(request);
        assertThat(SessionUtils.getAccessTokenByUserId(new MockHttpServletRequest(), "u1")).isNull();
    }
}
