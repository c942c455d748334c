/*
 * Checks PhoneNumberUtil. Encryption is repeatable and reversible, hiding masks the middle digits,
 * and null passes through. Filter strings get the tel field renamed to telEncrypt with its value
 * encrypted.
 */
package com.garralin.jckj.biz.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Phone numbers: reversible encryption, hiding, and rewriting of phone filters to the encrypted column.
 */
class PhoneNumberUtilTest {

    private final PhoneNumberUtil util = new PhoneNumberUtil();

    @Test
    void encryptsHidesAndRewritesFilters() {
        String encrypted = util.getEncryptPhoneNumber("13812341234");
        // Equal input gives equal output, which is what lets a filter match the encrypted column
        // exactly.
        assertThat(encrypted).isNotEqualTo("13812341234").isEqualTo(util.getEncryptPhoneNumber("13812341234"));
        assertThat(util.getDecryptPhoneNumber(encrypted)).isEqualTo("13812341234");
        assertThat(util.getHidePhoneNumber("13812341234")).isEqualTo("138****1234");
        assertThat(util.getEncryptPhoneNumber(null)).isNull();

        assertThat(util.convertPhoneNumberFilterParam("name_LK_a;AND;tel_EQ_13812341234"))
                .isEqualTo("name_LK_a;AND;telEncrypt_EQ_" + encrypted);
        assertThat(util.convertPhoneNumberFilterParam("Q_tel_S_EQ=13812341234;Q_name_S_LK=a"))
                .isEqualTo("Q_telEncrypt_S_EQ=" + encrypted + ";Q_name_S_LK=a");
        // Only a field named exactly tel is rewritten. worktel, which merely ends in tel, stays
        // unchanged.
        assertThat(util.convertPhoneNumberFilterParam("worktel_EQ_1")).isEqualTo("worktel_EQ_1");
    }
}
