/*
 * Converts phone numbers between plain, masked and AES-encrypted forms, and rewrites filter
 * strings so that equality searches on tel go to the encrypted column. Encryption and decryption
 * share the AES_KEY constant. The telEncrypt flag is exposed through a Lombok getter; none of the
 * methods here read it, so callers decide whether to apply the conversions.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.DesensitizedUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.encryption.AESUtils;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 手机号加密：开启后 f_tel 只存隐藏中间四位的号码，完整号码 AES 加密后存入 f_tel_encrypt
 */
@Data
@Component
public class PhoneNumberUtil {

    /**
     * 手机号(telEncrypt)加密、解密所用的密钥
     */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Defaults to false when jckj.tel-encrypt is not set.
     */
    @Value("${jckj.tel-encrypt:false}")
    private boolean telEncrypt;

    public String getEncryptPhoneNumber(String phoneNumber) {
        // Blank input is returned unchanged, so null and "" are never encrypted; decryption
        // follows the same rule.
        return StrUtil.isBlank(phoneNumber) ? phoneNumber : AESUtils.encrypt(phoneNumber, AES_KEY);
    }

    public String getDecryptPhoneNumber(String encryptPhoneNumber) {
        return StrUtil.isBlank(encryptPhoneNumber) ? encryptPhoneNumber : AESUtils.decrypt(encryptPhoneNumber, AES_KEY);
    }

    /**
     * 隐藏中间四位，如 13812341234 为 138****1234
     */
    public String getHidePhoneNumber(String phoneNumber) {
        return StrUtil.isBlank(phoneNumber) ? phoneNumber : DesensitizedUtil.mobilePhone(phoneNumber);
    }

    /**
     * 把过滤条件中按手机号相等的查询（tel_EQ_号码、Q_tel_S_EQ=号码）改为按加密号码查询
     */
    public String convertPhoneNumberFilterParam(String filterParam) {
        if (StrUtil.isBlank(filterParam)) {
            return filterParam;
        }
        // A term is rewritten only at the start of the string, after ';' or after '(', so
        // "tel_EQ_138;x" becomes "telEncrypt_EQ_<cipher>;x" while "xtel_EQ_138" is left alone; the
        // value runs until the next ';' or ')'.
        String result = ReUtil.replaceAll(filterParam, "(^|;|\\()tel_EQ_([^;)]*)", m -> m.group(1) + "telEncrypt_EQ_" + getEncryptPhoneNumber(m.group(2)));
        // Keeps the Q_ or QOR_ prefix, so "Q_tel_S_EQ=138" becomes "Q_telEncrypt_S_EQ=<cipher>".
        return ReUtil.replaceAll(result, "(^|;|\\()(QOR_|Q_)tel_S_EQ=([^;)]*)", m -> m.group(1) + m.group(2) + "telEncrypt_S_EQ=" + getEncryptPhoneNumber(m.group(3)));
    }
}
