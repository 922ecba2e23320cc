/*
 * Holds the status code, body bytes and error text of one HTTP request.
 */
package cn.zenrevik.player.http;

import java.nio.charset.StandardCharsets;

/**
 * 一次HTTP请求的结果
 */
public class HttpResult {
    /**
     * Defaults to -1, which isOk rejects.
     */
    public int code = -1;
    public byte[] data;
    public String errorDescribe;

    public boolean isOk() {
        // 206 Partial Content counts as success as well as 200.
        return code == 200 || code == 206;
    }

    public String dataToString() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
