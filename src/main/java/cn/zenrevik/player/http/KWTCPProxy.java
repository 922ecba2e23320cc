/*
 * Singleton that performs a blocking HTTP GET through a fresh HttpSession and reduces the outcome
 * to a success flag and body bytes.
 */
package cn.zenrevik.player.http;

import java.util.Map;

/**
 * 歌词等请求的备用通道：普通HTTP
 */
public class KWTCPProxy {
    private static final KWTCPProxy instance = new KWTCPProxy();

    public static class KWTCPProxyResult {
        public boolean success;
        public byte[] data;
    }

    public static KWTCPProxy getInstance() {
        return instance;
    }

    public KWTCPProxyResult syncHTTP(String url, Map<String, String> headers) {
        HttpSession session = new HttpSession();
        session.setHeaderMap(headers);
        HttpResult re = session.get(url);
        KWTCPProxyResult result = new KWTCPProxyResult();
        // success follows HttpResult.isOk, so 200 and 206 count; data is copied across whatever
        // the outcome and may be null.
        result.success = re.isOk();
        result.data = re.data;
        return result;
    }
}
