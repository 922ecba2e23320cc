/*
 * Builds replies for pages as maps of status, msg and data, or as JSON text. The success helpers
 * use status 0 with an empty msg.
 */
package com.dranonex.framework.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 回给页面的数据：{status, msg, data}
 */
public class WxDataUtil {
    public static Map<String, Object> buildNormalMapBackJsJson(int status, String msg, Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    public static Map<String, Object> buildNormalSuccessJsJson() {
        return buildNormalMapBackJsJson(0, "", null);
    }

    /**
     * Wraps type under data.type; for example, type 2 gives data {type: 2}.
     */
    public static Map<String, Object> buildNormalJsJsonByType(int type) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        return buildNormalMapBackJsJson(0, "", data);
    }

    /**
     * data是JSON文本
     */
    public static Map<String, Object> buildNormalBackJsJson(int status, String msg, String data) {
        Map<String, Object> result = buildNormalMapBackJsJson(status, msg, null);
        // Parses the text into a Gson tree, so the page gets structured data rather than a string.
        // Malformed text throws a Gson parse exception, and null stays null.
        result.put("data", data == null ? null : JsonParser.parseString(data));
        return result;
    }

    public static String buildNormalMapBackJsStr(int status, String msg, String data) {
        Map<String, Object> result = buildNormalMapBackJsJson(status, msg, null);
        // Here data stays a plain string, so its JSON text ends up escaped inside quotes rather
        // than nested.
        result.put("data", data);
        return new Gson().toJson(result);
    }
}
