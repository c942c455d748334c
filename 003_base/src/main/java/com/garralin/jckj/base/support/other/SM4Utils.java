/*
 * Encrypts text with SM4 in CBC mode, taking both the key and the IV from one SM3 digest of the
 * key text.
 */
package com.garralin.jckj.base.support.other;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;

import java.util.Arrays;

/**
 * SM4加密（SM4/CBC/PKCS5Padding，BouncyCastle），开放接口用应用密钥加密返回数据。
 * 密钥和IV由密钥文本（应用的 appsecret）导出：h = SM3(密钥文本的 UTF-8 字节)，共32字节，
 * 前16字节为SM4密钥，后16字节为IV。密文为小写十六进制。解密方按同样方式导出后用 SM4/CBC/PKCS5Padding 解密。
 */
public class SM4Utils {

    public static String encryptCbcPadding(String key, String content) {
        byte[] h = SmUtil.sm3().digest(key);
        // Since the IV is fixed per key, equal plaintexts under one key always give equal
        // ciphertext.
        SM4 sm4 = new SM4(Mode.CBC, Padding.PKCS5Padding, Arrays.copyOfRange(h, 0, 16), Arrays.copyOfRange(h, 16, 32));
        return sm4.encryptHex(content);
    }
}
