package com.obbera.Codec;

import cn.hutool.crypto.SmUtil;

/**
 * Stand-in for the obbera IAM codec's IamFacade: decrypts what the IAM pushes. Only "SM4" is known, the inverse
 * of {@link Sm4Cipher#encrypt(String, String)} for the same key (hex or Base64 cipher text).
 */
public class IamFacade {

    public static String decrypt(String cipherText, String key, String algorithm) {
        if (!"SM4".equalsIgnoreCase(algorithm)) {
            throw new IllegalArgumentException("不支持的算法: " + algorithm);
        }
        return SmUtil.sm4(Sm4Cipher.keyBytes(key)).decryptStr(cipherText.trim());
    }
}
