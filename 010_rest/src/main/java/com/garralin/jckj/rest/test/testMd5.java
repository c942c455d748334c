/*
 * Local check of the signing and encryption steps. It puts request fields into a JSONObject, joins
 * them into a key=value&key=value string and signs that string with Sm3Signature. It then encrypts
 * a separate sample JSON message with Sm4Cipher under a key string and prints the ciphertext.
 */
package com.garralin.jckj.rest.test;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.obbera.Codec.Sm3Signature;
import com.obbera.Codec.Sm4Cipher;

/**
 * SM3 签名与 SM4 加密的本地测试
 **/
public class testMd5 {
    public static void main(String[] args) throws Exception {
        String bimRemoteUser = "test";
        String bimRemotePwd = "test";
        Sm3Signature signature = new Sm3Signature();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bimRequestId", "9e928d12ec8a4c1bb75283b8df71308d");
        jsonObject.put("bimRemoteUser", bimRemoteUser);
        jsonObject.put("bimRemotePwd", bimRemotePwd);
        jsonObject.put("username","testuser1234");
        jsonObject.put("userid", "20243123fsfs12391231");
        jsonObject.put("alisname", "张三");
        jsonObject.put("tel", "13800000000");
        jsonObject.put("email", "testuser@mail.example");
        jsonObject.put("orgid", "20243123fsfs1239123");
        jsonObject.put("xzqdm", "430000");
        jsonObject.put("sex", "1");

        //拼接待签名字符串 key=value&key=value
        String originalStr = "";
        // The pairs follow the JSONObject's key iteration order, so the signed string depends on
        // that order. The first pair gets no & because originalStr is still blank and each later
        // pair is prefixed, so a=1 then b=2 gives a=1&b=2.
        for (String key : jsonObject.keySet()) {
            if (StrUtil.isBlank(originalStr)) {
                originalStr = originalStr + String.format("%s=%s", key, jsonObject.getString(key));
            }else {
                originalStr += String.format("&%s=%s", key, jsonObject.getString(key));
            }
        }

        //待加密的示例报文
        String sampleMessage ="{\"orgname\":\"示例机构\",\"level\":1," +
                "\"signature\":\"bbfa63dedf77c0e096c7f5e7df8890df1a3cefdd312e18bf84fcd384e3c7253e\"," +
                "\"bimRequestId\":\"d0fe4fff98e742e78bae1881ad3d156d\"," +
                "\"orgcode\":\"10000001\"," +
                "\"bimRemotePwd\":\"******\"," +
                "\"bimRemoteUser\":\"admin\"," +
                "\"orgid\":\"20240924182316454-C935-739AB6BF6\"}";

        // The signature is computed before the signature field is added at the next step, so it
        // never covers itself.
        String signatureStr = signature.signature(originalStr);

        jsonObject.put("signature", signatureStr);

        Sm4Cipher sm4Cipher = new Sm4Cipher();
        String bimSecretKey = "YOUR_BIM_SECRET_KEY";
        // Encrypts sampleMessage with bimSecretKey and prints the result; jsonObject and its
        // signature take no part in this step.
        String target = sm4Cipher.encrypt(sampleMessage, bimSecretKey);
        System.out.println(target);
    }

}
