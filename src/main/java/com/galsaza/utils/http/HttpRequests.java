/*
 * get hands a URL to a RequestQueue's executor, where fetch quotes it, opens the connection and
 * reads the body; the outcome is posted back to the main looper as onSuccess with an HttpResponse
 * or onFailure with the exception. quote runs inside fetch, so callers may pass URLs with spaces
 * or non-ASCII text, and the parts they already percent-encoded pass unchanged.
 */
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
 * main looper with an HttpResponse whose content is the body. The URL is sent as a valid request
 * (see quote).
 */
public class HttpRequests {
    /**
     * Posting through this handler is what puts every callback on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, ResponseCallback callback) {
        get(RequestQueue.getInstance(), url, callback);
    }

    /**
     * A null callback is allowed: the request still runs and its result is dropped.
     */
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
                    // Any exception from fetch, a malformed URL or an error status included, ends
                    // up here as onFailure.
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
        HttpURLConnection conn = (HttpURLConnection) new URL(quote(url)).openConnection();
        // Five seconds to connect and ten per read; a stalled speaker ends in an exception and so
        // in onFailure.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // A status of 400 or more becomes an IOException, so onSuccess only ever sees lower
            // codes.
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
            // Runs whether the body was read or an exception was thrown.
            conn.disconnect();
        }
    }

    /** url as a valid request: what a URL cannot hold is quoted as UTF-8 (%xx); a %xx already there is kept. */
    static String quote(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            // A % counts as an escape only when two hex digits follow it: "%41" is kept, while
            // "%zz" becomes "%25zz".
            boolean escape = c == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
            // Printable ASCII is kept except the listed characters and a bare %; spaces, control
            // bytes and every byte of a multi-byte UTF-8 character become %XX, so "a é" gives
            // "a%20%C3%A9".
            if (escape || (c > ' ' && c < 0x7f && c != '%' && "\"<>\\^`{|}".indexOf(c) < 0)) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }
}
