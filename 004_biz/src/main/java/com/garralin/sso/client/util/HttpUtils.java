/*
 * Sends blocking HTTP POSTs through Hutool. post sends form fields and postHeader sends only
 * headers. postHttp merges extra parameters into the URL query, posts a JSON body and maps the
 * JSON reply onto a Result.
 */
package com.garralin.sso.client.util;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.sso.client.rpc.Result;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * 以表单提交参数，返回响应内容
     */
    public static String post(String url, Map<String, String> params, Map<String, String> headers) {
        return HttpRequest.post(url).addHeaders(headers).formStr(params).execute().body();
    }

    public static String postHeader(String url, Map<String, String> headers) {
        return HttpRequest.post(url).addHeaders(headers).execute().body();
    }

    /**
     * 参数并入地址中的参数，body以JSON提交，响应解析为Result(dataType为Void时不取data)
     */
    public static <T> Result<T> postHttp(String url, Map<String, String> params, Map<String, String> headers, Object body, Class<T> dataType) {
        Map<String, Object> query = new HashMap<>(HttpUtil.decodeParamMap(StrUtil.subAfter(url, "?", false), CharsetUtil.CHARSET_UTF_8));
        query.putAll(params);
        // Rebuilds the address from the part before "?" plus the merged query, encoded as UTF-8.
        String target = HttpUtil.urlWithForm(StrUtil.subBefore(url, "?", false), query, CharsetUtil.CHARSET_UTF_8, true);
        JSONObject response = JSON.parseObject(HttpRequest.post(target).addHeaders(headers).body(JSON.toJSONString(body)).execute().body());
        // Passing Void.class skips reading data, so callers that need only code and message need
        // no data type.
        T data = Void.class.equals(dataType) ? null : response.getObject("data", dataType);
        return new Result<>(response.getIntValue("code"), response.getString("message"), data);
    }
}
