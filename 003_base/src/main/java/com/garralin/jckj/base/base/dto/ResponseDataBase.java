package com.garralin.jckj.base.base.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts as a success reply: status OK, code 200, empty message.
 */
public class ResponseDataBase extends HashMap<String, Object> {
    public ResponseDataBase() {
        put("status","OK");
        put("code", 200);
        put("message", "");
    }

    public static ResponseDataBase error(String msg) {
        ResponseDataBase r = new ResponseDataBase();
        r.put("code", 1000);
        r.put("status","FAILURE");
        r.put("message", msg);
        return r;
    }

    /**
     * Keys in map, including status or code, overwrite those defaults.
     */
    public static ResponseDataBase ok(Map<String, Object> map) {
        ResponseDataBase r = new ResponseDataBase();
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
        r.put("code", 2101);
        r.put("status", "RESETPASSWORD");
        r.put("message", msg);
        return r;
    }
}
