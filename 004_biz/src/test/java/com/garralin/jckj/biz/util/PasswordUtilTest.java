package com.garralin.jckj.biz.util;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;

import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.entity.SysUserSecurity;

import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Hashing and checking of passwords for each method PasswordConfig allows.
 */
class PasswordUtilTest {

    private PasswordUtil passwordUtil(String method) {
        PasswordConfig config = new PasswordConfig();
        config.setEncryptMethod(method);
        config.setInitPassword("123456");
        PasswordUtil util = new PasswordUtil();
        ReflectionTestUtils.setField(util, "passwordConfig", config);
        return util;
    }

    @Test
    void hashesAndChecksWithEachMethod() {
        check("MD5", SecureUtil::md5);
        check("SHA256", SecureUtil::sha256);
        check("SM3", SmUtil::sm3);
    }

    private void check(String method, Function<String, String> hash) {
        PasswordUtil util = passwordUtil(method);
        String sent = hash.apply("Secret#1");

        // a plain password is first hashed to the form the login page sends; without salt that is what is stored
        Pair<String, String> unsalted = util.getDatabasePassword("Secret#1", null, util.getDbEncryptMethod(null), false);
        assertThat(unsalted.getKey()).isEqualTo(sent);
        assertThat(util.getDatabasePassword(sent, null, method, true).getKey()).isEqualTo(sent);

        // with a salt the sent form is hashed once more together with the salt
        Pair<String, String> salted = util.getDatabasePassword("Secret#1", "s1", method, false);
        assertThat(salted.getKey()).isEqualTo(hash.apply(sent + "s1"));
        assertThat(salted.getValue()).isEqualTo("s1");

        SysUserSecurity security = new SysUserSecurity();
        security.setPassword(salted.getKey());
        security.setSalt("s1");
        security.setEncrypt(method);
        assertThat(util.notEqualPassword(security, sent)).isFalse();
        assertThat(util.notEqualPassword(security, hash.apply("wrong"))).isTrue();

        // a plain password given to the token API becomes the sent form; the sent form stays as it is
        assertThat(util.getTargetPassword("Secret#1", "plain")).isEqualTo(sent);
        assertThat(util.getTargetPassword(sent, method.toLowerCase())).isEqualTo(sent);
    }

    @Test
    void initialPasswordFollowsConfigOnlyWhenAsked() {
        PasswordUtil util = passwordUtil("MD5");
        assertThat(util.getInitRealPassrowd(true, "13812341234")).isEqualTo("123456");
        assertThat(util.getInitRealPassrowd(false, "")).hasSize(8).isNotEqualTo("123456");
        assertThat(util.getDbEncryptMethod("SM3")).isEqualTo("SM3");
    }
}
