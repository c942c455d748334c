package com.obbera.Codec;

import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;

import java.util.Arrays;

/**
 * Stand-in for the obbera IAM codec's Sm4Cipher: SM4 (ECB, PKCS#5 padding) of the text (UTF-8), as hex.
 * {@link IamFacade#decrypt(String, String, String)} with "SM4" and the same key reverses it.
 */
public class Sm4Cipher {

    public String encrypt(String plainText, String key) {
        return SmUtil.sm4(keyBytes(key)).encryptHex(plainText);
    }

    /**
     * The 16 key bytes of a secret: 32 hex characters are decoded, any other text gives its UTF-8 bytes cut or
     * zero-padded to 16 (so "YOUR_BIM_SECRET_KEY" works too).
     */
    static byte[] keyBytes(String key) {
        return key.matches("[0-9a-fA-F]{32}") ? HexUtil.decodeHex(key) : Arrays.copyOf(StrUtil.utf8Bytes(key), 16);
    }
}
