/*
 * Gets an application token from a remote signing service and uses it to sign objects.
 * getCompleteText turns an object into JSON and, when a field list is configured for the given
 * type name, keeps only those fields. It then posts the SM3 digest of that JSON for an HMAC and
 * returns the service's data string. The token is cached in a field that the scheduled
 * refreshToken replaces. The bean exists only when jckj.complete-encrypt-enable is present and not
 * false.
 */
package com.garralin.jckj.biz.handler;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.jckj.biz.config.SyncDataProperties;
import com.garralin.sso.client.util.HttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "jckj", name = "complete-encrypt-enable")
public class CompleteFillHandler {

    private static final Logger log = LoggerFactory.getLogger(CompleteFillHandler.class);

    @Autowired
    private SyncDataProperties syncDataProperties;

    /**
     * Returns the cached token when one is set. Otherwise it sends appId, secretKey, a random
     * nonce and a millisecond timestamp as headers and returns data.token from the JSON reply, or
     * null when that path is empty. A token fetched here is not stored; only refreshToken writes
     * the field, so each call makes a new request until a refresh has stored one.
     */
    public String getToken(){
        if (ObjectUtil.isNotEmpty(token)){
            return token;
        }else {
            Map<String, String> header = new HashMap<>();
            header.put("nonce", IdUtil.fastSimpleUUID());
            header.put("appId",syncDataProperties.getCompleteEncryptAppId());
            header.put("timestamp",String.valueOf(System.currentTimeMillis()));
            header.put("secretKey",syncDataProperties.getCompleteEncryptSecretKey());
            String res = HttpUtils.postHeader(syncDataProperties.getCompleteEncryptServer()+"/appToken/v1/getAppToken", header);
            JSONObject json = JSONUtil.parseObj(res);
            if (ObjectUtil.isNotEmpty(json.getByPath("data.token",String.class))){
                return json.getByPath("data.token",String.class);
            }
        }
        return null;
    }

    /**
     * Shared by getToken and refreshToken; null or empty means no token is cached.
     */
    private String token;

    /**
     * Fires at minutes 0, 29 and 58 of each hour. The cached token is dropped first, so getToken
     * requests a new one.
     */
    @Scheduled(cron = "0 */29 * * * ?")
    public void refreshToken(){
        setToken(null);
        // If the request throws or returns no token, the field stays null and later getToken calls
        // fetch on demand.
        setToken(getToken());
    }

    public String getCompleteText(String typeName,Object arg){
        // Returns null without calling the service when arg is null or when any of server URL,
        // appId or secret key is empty.
        if (arg!=null && ObjectUtil.isAllNotEmpty(syncDataProperties.getCompleteEncryptServer(),
                syncDataProperties.getCompleteEncryptAppId(),
                syncDataProperties.getCompleteEncryptSecretKey()
        )){
            JSONObject json;
            JSONObject data = new JSONObject(arg);
            // Example: a config entry mapping "Order" to [id, amount] reduces an Order with id,
            // amount and remark to a JSON of id and amount. A type with no entry, or with an empty
            // list, signs every field of arg.
            if (syncDataProperties.getCompleteClassFieldConfig()!=null &&
                    ObjectUtil.isNotEmpty(syncDataProperties.getCompleteClassFieldConfig().get(typeName))
            ){
                json = JSONUtil.createObj();
                for (String key : syncDataProperties.getCompleteClassFieldConfig().get(typeName)) {
                    json.putOpt(key, data.get(key));
                }
            }else {
                json = data;
            }
            Map<String, String> param = new HashMap<>();
            param.put("keyLabel",syncDataProperties.getCompleteEncryptKeyLabel());
            // Only the SM3 digest (hex) of the JSON is signed, so key order changes the result.
            String digest = SmUtil.sm3(json.toString());
            param.put("plainText", Base64.getEncoder().encodeToString(digest.getBytes(StandardCharsets.UTF_8)));
            Map<String, String> header = new HashMap<>();
            // getToken may make its own network call here when no token is cached.
            header.put("gateWayToken",getToken());
            header.put("nonce", IdUtil.fastSimpleUUID());
            header.put("appId",syncDataProperties.getCompleteEncryptAppId());
            header.put("timestamp",String.valueOf(System.currentTimeMillis()));
            String res = HttpUtils.post(syncDataProperties.getCompleteEncryptServer()+"/sign/v1/hmac", param, header);
            JSONObject resData = JSONUtil.parseObj(res);
            // Returns the reply's data field as a string, or null when the reply carries none.
            if (ObjectUtil.isNotEmpty(resData.getByPath("data",String.class))){
                return resData.getByPath("data",String.class);
            }
        }
        return null;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
