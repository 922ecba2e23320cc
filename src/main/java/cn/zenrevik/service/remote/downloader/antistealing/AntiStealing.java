/*
 * Fetches a song's address from the service on a pool thread and delivers the parsed result on the
 * thread that called request, which must have a Looper. At most one request is live at a time:
 * request cancels the previous one, and the session field marks which request may still report. A
 * cancelled or replaced request therefore never reaches the delegate.
 */
package cn.zenrevik.service.remote.downloader.antistealing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.bean.Sign;
import cn.zenrevik.player.http.HttpResult;
import cn.zenrevik.player.http.HttpSession;
import cn.zenrevik.player.util.KwThreadPool;
import cn.zenrevik.service.remote.downloader.DownloadTask;

/**
 * 防盗链：向服务要歌曲地址，结果回到发起请求的线程（下载线程）
 */
public final class AntiStealing {

    public interface AntiStealingDelegate {
        void onAntiStealingFinished(AntiStealingResult result, boolean succ);
    }

    public static class AntiStealingResult {
        public String format;
        public String url;
        public String sig;
        public int bitrate;
        public boolean openp2p;
        public int start;
        public int end;
        public int duration;

        // sig为"s1.s2"或单个数
        public Sign getSign() {
            // Splits on the dot: "12.34" gives Sign(12, 34) and "12" gives Sign(12, 0); a null sig
            // or a non-numeric part throws, and that is turned into null.
            try {
                String[] s = sig.split("\\.");
                return new Sign(Long.parseLong(s[0]), s.length > 1 ? Long.parseLong(s[1]) : 0);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private String TAG = "AntiStealing";
    private final AntiStealingDelegate delegate;
    private HttpSession session; // 正在进行的请求，只在下载线程上改

    public AntiStealing(AntiStealingDelegate delegate, String tagAppend) {
        this.delegate = delegate;
        if (!TextUtils.isEmpty(tagAppend)) {
            TAG = tagAppend + "_" + TAG;
        }
    }

    public void request(DownloadTask task, String sig) {
        cancel();
        final IAntiStealingModel model = task.downloadStrategy.createUrlAndParser(task);
        final String url = model.makeUrl(task, sig);
        final HttpSession s = new HttpSession();
        // Captured here, on the calling thread, so the result is posted back to that thread's
        // Looper rather than run on the pool thread.
        final Handler handler = new Handler(Looper.myLooper());
        session = s;
        Log.i(TAG, "request " + url);
        KwThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                HttpResult http = s.get(url);
                // A failed response, a missing body or a null parse all end as a null result,
                // which the delegate receives as a failure.
                final AntiStealingResult result = http.isOk() && http.data != null ? model.parseResult(http.data) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares identity, not just nullness: a newer request replaces session,
                        // so a stale response from an older request is dropped here as well.
                        if (session != s) { // 已取消
                            return;
                        }
                        session = null;
                        delegate.onAntiStealingFinished(result, result != null);
                    }
                });
            }
        });
    }

    public void cancel() {
        if (session != null) {
            session.cancel();
            session = null;
        }
    }

    public boolean isRunning() {
        return session != null;
    }
}
