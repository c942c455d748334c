/*
 * Joins an app id, a fixed nonce, the current time and an expiry value into a semicolon-separated
 * string, signs it with HmacSHA256 using a secret, and prints the parts and the signature.
 */
package com.garralin.jckj.rest.test;

import com.garralin.jckj.base.support.other.SignatureUtil;

public class testSign {

    public static void main(String[] args) throws Exception {

        String appId = "YOUR_APP_ID";

        String signatureMethod = "HmacSHA256";

        String nonce = "0ab2d10e-2e76-4e4a-a77a-25c21634f06d";
        // Epoch milliseconds as decimal text, so each run signs a different string.
        String currentTime = System.currentTimeMillis()+"";
        String expiration = "6000000000";

        String orgStr = String.format("%s;%s;%s;%s",appId,nonce,currentTime,expiration);

        String signStr = SignatureUtil.generateSignature(orgStr,  "YOUR_APP_SECRET", signatureMethod);


        System.out.println("nonce:"+nonce);
        System.out.println("timestamp:"+currentTime);
        System.out.println("expires:"+expiration);
        System.out.println("signStr:"+signStr);

    }
}
