/*
 * Derives stored passwords and checks submitted ones using the digest named in PasswordConfig or
 * the method saved with the user. A login check passes encrypted=true because the submitted
 * password is already a digest, while a plaintext initial password goes through with
 * encrypted=false and is hashed first. In both cases a non-blank salt adds a second digest round.
 * All hashing goes through encrypt, which accepts MD5, SHA256 and SM3 and raises a
 * ServiceException for any other name.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.Pair;
import com.garralin.jckj.biz.config.PasswordConfig;
import com.garralin.jckj.biz.entity.SysUserSecurity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 密码工具。前端提交密码前按 getEncryptMethod() 加密（小写十六进制摘要），服务端收到的即是该形式。
 * 入库密码：无盐时即该形式，有盐时为 method(该形式 + 盐)。
 * 例：默认 MD5、无盐时，入库密码为 md5("123456") = e10adc3949ba59abbe56e057f20f883e。
 */
@Component
public class PasswordUtil {

    /**
     * Supplies the encryption method, the initial password and the random-password switch.
     */
    @Autowired
    private PasswordConfig passwordConfig;

    /**
     * 配置的加密方式（MD5、SHA256 或 SM3）
     */
    public String getEncryptMethod() {
        return passwordConfig.getEncryptMethod();
    }

    /**
     * 用户已存的加密方式，未存时为配置的方式
     */
    public String getDbEncryptMethod(String encryptMethod) {
        // Lets accounts stored under an older method still be verified after the configured method
        // changes.
        return StrUtil.isBlank(encryptMethod) ? getEncryptMethod() : encryptMethod;
    }

    /**
     * 初始明文密码：useConfig 为真时按配置（randomPassword 为真则随机，否则 initPassword），为假时（自动创建的账号）总是随机
     */
    public String getInitRealPassrowd(boolean useConfig, String tel) {
        // The random password is eight characters long, drawn from RandomUtil's default alphabet.
        return useConfig && !passwordConfig.isRandomPassword() ? passwordConfig.getInitPassword() : RandomUtil.randomString(8);
    }

    /**
     * 入库密码
     *
     * @param password  密码；encrypted 为假时是明文，先按 method 加密
     * @param salt      盐，为空时不加盐
     * @param method    加密方式
     * @param encrypted 密码是否已是前端按加密方式提交的形式
     * @return key 为入库密码，value 为盐
     */
    public Pair<String, String> getDatabasePassword(String password, String salt, String method, boolean encrypted) {
        String target = encrypted ? password : encrypt(password, method);
        // With salt "ab" and MD5, a submitted digest d is stored as md5(d + "ab"); the salt is
        // returned alongside it so the caller can persist both.
        return new Pair<>(StrUtil.isBlank(salt) ? target : encrypt(target + salt, method), salt);
    }

    /**
     * 提交的密码（前端加密后的形式）与用户安全信息中的密码不一致时为真
     */
    public boolean notEqualPassword(SysUserSecurity userSecurity, String password) {
        // Rebuilds the stored form from the submitted digest using the user's own salt and method,
        // then compares the strings; a null stored password never matches.
        String target = getDatabasePassword(password, userSecurity.getSalt(), getDbEncryptMethod(userSecurity.getEncrypt()), true).getKey();
        return !StrUtil.equals(userSecurity.getPassword(), target);
    }

    /**
     * 密码还原为用户输入的形式。配置的方式均为摘要，无法还原，提交的密码原样交出
     */
    public String getRealPassword(String password) {
        return password;
    }

    /**
     * 转为前端提交的形式：type 与配置的加密方式相同时原样返回，否则视为明文按配置方式加密
     */
    public String getTargetPassword(String password, String type) {
        // The type comparison ignores case, so "md5" matches a configured "MD5"; any other type,
        // including null, causes the input to be digested.
        return StrUtil.equalsIgnoreCase(type, getEncryptMethod()) ? password : encrypt(password, getEncryptMethod());
    }

    private static String encrypt(String text, String method) {
        // Null and lowercase method names are normalized before matching, so "sm3" is accepted and
        // null reaches the default branch.
        switch (StrUtil.nullToEmpty(method).toUpperCase()) {
            case "MD5":
                return SecureUtil.md5(text);
            case "SHA256":
                return SecureUtil.sha256(text);
            case "SM3":
                return SmUtil.sm3(text);
            default:
                throw new ServiceException("不支持的密码加密方式：" + method);
        }
    }
}
