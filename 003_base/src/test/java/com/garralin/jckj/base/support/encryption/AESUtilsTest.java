/*
 * Checks that AES encryption is repeatable, gives lowercase hex and decrypts back, for key texts
 * of several lengths, and that different keys give different ciphertext.
 */
package com.garralin.jckj.base.support.encryption;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class AESUtilsTest {

    @Test
    void roundTripIsDeterministicForAnyKeyLength() {
        // Keys of 16, 12 and 19 characters all work, because the key text is hashed before use.
        for (String key : new String[]{"YOUR_AES_KEY_16B", "YOUR_AES_KEY", "AES_KEY_PLACEHOLDER"}) {
            String cipher = AESUtils.encrypt("13800000000", key);
            assertThat(cipher).isEqualTo(AESUtils.encrypt("13800000000", key)).matches("[0-9a-f]+");
            assertThat(AESUtils.decrypt(cipher, key)).isEqualTo("13800000000");
        }
        assertThat(AESUtils.encrypt("13800000000", "YOUR_AES_KEY")).isNotEqualTo(AESUtils.encrypt("13800000000", "AES_KEY_PLACEHOLDER"));
    }
}
