package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET requests over HttpURLConnection on the queue's threads; the callback is answered on the
 * main looper with an HttpResponse whose content is the body.
 */
public class HttpRequests {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, ResponseCallback callback) {
        get(RequestQueue.getInstance(), url, callback);
    }

    public static void get(RequestQueue queue, final String url, final ResponseCallback callback) {
        queue.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = fetch(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
                }
            }
        });
    }

    static HttpResponse fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new HttpResponse(code, new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
