/*
 * Encrypts and decrypts strings with AES, building a new cipher from the key text on every call.
 */
package com.garralin.jckj.base.support.encryption;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.crypto.symmetric.AES;

/**
 * AES加解密（AES/ECB/PKCS5Padding，密文为小写十六进制）。
 * 同一明文和密钥总得到同一密文，所以密文可直接用于查询条件（如 telEncrypt_EQ_密文）。
 * 密钥文本可为任意长度：取其 UTF-8 字节的 SHA-256 作为 256 位 AES 密钥。
 */
public class AESUtils {

    public static String encrypt(String content, String key) {
        return aes(key).encryptHex(content);
    }

    public static String decrypt(String content, String key) {
        // Takes the hex text produced by encrypt; the same key text must be given, since the
        // derived key comes from hashing it.
        return aes(key).decryptStr(content);
    }

    private static AES aes(String key) {
        return new AES(Mode.ECB, Padding.PKCS5Padding, DigestUtil.sha256(key));
    }
}
