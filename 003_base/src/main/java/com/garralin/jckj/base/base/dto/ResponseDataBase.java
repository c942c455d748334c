/*
 * Builds the JSON reply body as a string-keyed map: the constructor fills status, code and message
 * with success values, and each static factory starts from that default and overwrites or adds
 * entries. error and resetPassword replace all three keys; ok(map) keeps the defaults unless the
 * given map holds the same keys.
 */
package com.garralin.jckj.base.base.dto;

import com.garralin.jckj.base.constants.CommonConstants;

import java.util.HashMap;
import java.util.Map;

public class ResponseDataBase extends HashMap<String, Object> {
    public ResponseDataBase() {
        put(CommonConstants.STAUTS, CommonConstants.RESPONSE_STATUS_OK);
        put(CommonConstants.CODE, CommonConstants.STATUS_SUCCESS);
        put(CommonConstants.MESSAGE, "");
    }

    public static ResponseDataBase error(String msg) {
        ResponseDataBase r = new ResponseDataBase();
        r.put(CommonConstants.CODE, CommonConstants.STATUS_FALL);
        r.put(CommonConstants.STAUTS, CommonConstants.RESPONSE_STATUS_FAILURE);
        r.put(CommonConstants.MESSAGE, msg);
        return r;
    }

    public static ResponseDataBase ok(Map<String, Object> map) {
        ResponseDataBase r = new ResponseDataBase();
        // putAll runs after the defaults are set, so a caller's status, code or message key wins
        // over them.
        r.putAll(map);
        return r;
    }

    public static ResponseDataBase ok() {
        return new ResponseDataBase();
    }

    /**
     * The user must reset the password first: status RESETPASSWORD, code 2101 (beside the 2100
     * NEEDLOGIN answer of RequireAuthAspect).
     */
    public static ResponseDataBase resetPassword(String msg) {
        ResponseDataBase r = new ResponseDataBase();
        r.put(CommonConstants.CODE, 2101);
        r.put(CommonConstants.STAUTS, "RESETPASSWORD");
        r.put(CommonConstants.MESSAGE, msg);
        return r;
    }
}
