/*
 * Signs a request. calculateSignature builds canonical query and header strings through
 * RequestFormatUtil and turns the body into JSON. It joins these with the access key into the
 * string to sign. generateSignature computes a MAC over that string's UTF-8 bytes, keyed by the
 * client secret, and returns the result as Base64. The signer and the verifier must build the
 * string the same way for their signatures to match.
 */
package com.garralin.jckj.base.support.other;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.base.base.dto.SignatureRequest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtil {
    private static final Logger log = LoggerFactory.getLogger(SignatureUtil.class);

    public static String calculateSignature(SignatureRequest signatureRequest, String clientSecret) {
        String canonicalQueryString = RequestFormatUtil.generateQueryString(signatureRequest.getQueryParams());
        log.info("openAPI 请求参数为:"+canonicalQueryString);
        String canonicalBodyString = JSONUtil.toJsonStr(signatureRequest.getBody());
        log.info("openAPI 请求体参数为:"+canonicalBodyString);
        String canonicalHeaderString = RequestFormatUtil.getRequestHeaderMap(signatureRequest.getHeaders());
        log.info("openAPI 请求头参数为:"+canonicalHeaderString);
        // The parts are joined by newlines in a fixed order: query, body, headers, access key. For
        // example, "a=1", {"x":2}, "h=v" and "k" give "a=1\n{"x":2}\nh=v\nk".
        String stringToSign = canonicalQueryString + '\n' + canonicalBodyString +"\n"+canonicalHeaderString+"\n"+signatureRequest.getSignatureParam().getAccessKey();
        log.info("openAPI 签名字符串为:"+stringToSign);
        return generateSignature(stringToSign, clientSecret,signatureRequest.getSignatureParam().getAlgorithm());
    }

    @SneakyThrows
    public static String generateSignature(String stringToSign, String secretKey, String algorithm) {
        // The same algorithm name selects the Mac and labels the key. An unknown name throws a
        // checked exception, which @SneakyThrows rethrows without declaring it.
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secretKey.getBytes(), algorithm));
        byte[] signedBytes = mac.doFinal(stringToSign.getBytes(CharsetUtil.CHARSET_UTF_8));
        return Base64.encode(signedBytes);
    }

}
