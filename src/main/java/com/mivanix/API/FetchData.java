/*
 * Runs one HTTP request on a new background thread and delivers the result to an onComplete
 * callback on the main thread. excute builds a main-looper Handler, and the worker calls request.
 * The body or the thrown exception is then posted back. pairs decide the method: null means GET,
 * and a map means a form-encoded POST. The callback field is read only when the posted task runs,
 * so setCallBack must come before the answer arrives.
 */
package com.mivanix.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request to the shop server, off the main thread. excute(url) GETs, excute(url, pairs) POSTs
 * the pairs form-encoded; the answer's body or the failure reaches the callback on the main
 * thread.
 */
public class FetchData {
    private final Context context;
    private onComplete callBack;

    public FetchData(Context context) {
        this.context = context;
    }

    public void setCallBack(onComplete callBack) {
        this.callBack = callBack;
    }

    public void excute(String url) {
        excute(url, null);
    }

    public void excute(final String url, final Map<String, String> pairs) {
        // The handler is made before the thread starts, and both outcomes go through it, so onDone
        // and onError always run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final String body = request(url, pairs);
                main.post(() -> callBack.onDone(body));
            } catch (final Exception e) {
                main.post(() -> callBack.onError(e));
            }
        }).start();
    }

    private static String request(String url, Map<String, String> pairs) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take at most 15 s and each read 30 s; a timeout throws and reaches
        // onError.
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        if (pairs != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> pair : pairs.entrySet()) {
                // Pairs are joined with '&', and a null value is sent as empty, so {"a":"x
                // y","b":null} becomes a=x+y&b=.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = con.getResponseCode();
        // Any 4xx or 5xx status ends the call here with an IOException naming the code and URL, so
        // onError gets it and no body is read.
        if (code >= 400) throw new java.io.IOException("HTTP " + code + " for " + url);
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
            // All the bytes are gathered before decoding, so a multibyte UTF-8 character split
            // across two chunks still decodes correctly.
            return buf.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    public interface onComplete {
        void onDone(String outPut);

        void onError(Exception e);
    }
}
