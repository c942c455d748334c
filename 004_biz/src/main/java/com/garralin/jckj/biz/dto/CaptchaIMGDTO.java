/*
 * Pairs a uid string with a base64 string; Lombok's @Data generates the accessors.
 */
package com.garralin.jckj.biz.dto;

import lombok.Data;

@Data
public class CaptchaIMGDTO {
    String uid;
    String base64;
}
