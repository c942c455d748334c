package com.obbera.Codec;

import cn.hutool.crypto.SmUtil;

/**
 * Stand-in for the obbera IAM codec's Sm3Signature: the SM3 digest of the text (UTF-8), as 64 lowercase hex
 * characters.
 */
public class Sm3Signature {

    public String signature(String text) {
        return SmUtil.sm3(text);
    }
}
