// Stand-in for xUtils' HttpUtils under its obfuscated name (outside library, not served): a(method, url, params,
// callback) sends the request through HttpURLConnection on a background thread and hands the callback, on the
// main thread, the body as text (status below 300) or the failure.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;
import com.c.a.c.f;
import com.c.a.c.h;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class a_2 {
    private static final int TIMEOUT_MS = 15000;

    public <T> void a(final com.c.a.c.b.d_2 method, final String url, final f params, final d_2<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // This stub starts a new thread for each request and returns nothing, while xUtils'
        // HttpUtils runs requests on a small shared thread pool and returns a handler that can
        // cancel the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body;
                try {
                    String form = encode(params);
                    boolean post = method == com.c.a.c.b.d_2.POST;
                    String target = !post && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method.name());
                    if (params != null) {
                        for (String[] header : params.headers) {
                            if (header[1] != null) {
                                connection.addRequestProperty(header[0], header[1]);
                            }
                        }
                    }
                    if (post) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    status = connection.getResponseCode();
                    body = status < 300 ? read(connection.getInputStream()) : connection.getResponseMessage();
                    connection.disconnect();
                } catch (IOException e) {
                    body = String.valueOf(e.getMessage());
                }
                if (callBack == null) {
                    return;
                }
                final int code = status;
                final String text = body;
                main.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (code > 0 && code < 300) {
                            // The success answer here carries only the body, while xUtils'
                            // ResponseInfo also holds the status code, reason phrase and headers
                            // of the response.
                            callBack.a(new h<T>((T) text));
                        } else {
                            callBack.a(new b_2(code, text), text);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(f params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String[] param : params.bodyParams) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] != null ? param[1] : "", "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
