// Small working replacement for LiteHttp's LiteHttpClient: performs a Request with HttpURLConnection.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LiteHttpClient {
    private static final int TIMEOUT = 20000;

    private LiteHttpClient() {
    }

    /**
     * The context is ignored and every request goes through HttpURLConnection, whereas in LiteHttp
     * this factory builds a client on Apache HttpClient.
     */
    public static LiteHttpClient newApacheHttpClient(Context context) {
        return new LiteHttpClient();
    }

    public Response execute(Request request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(request.getMethod().name().toUpperCase());
            HttpBody body = request.getHttpBody();
            if (body != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                body.writeTo(bytes);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.size());
                conn.setRequestProperty("Content-Type", body.getContentType());
                OutputStream out = conn.getOutputStream();
                bytes.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            HttpStatus status = new HttpStatus(code, conn.getResponseMessage());
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    text.write(buf, 0, n);
                }
                in.close();
            }
            return new Response(status, text.toString("UTF-8"), code < 400 ? null : new HttpServerException(status));
        } catch (MalformedURLException e) {
            return new Response(null, null, new HttpClientException(HttpClientException.ClientException.UrlIsInvalid, e));
        } catch (IOException e) {
            return new Response(null, null, new HttpNetException(HttpNetException.NetException.NetworkError, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
