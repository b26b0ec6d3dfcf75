package com.quatetro.vehicleclient.control.helper;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest {

    @Test
    public void postsAFormAndReadsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                byte[] answer = (ex.getRequestMethod() + " " + body).getBytes("utf-8");
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            }
        });
        server.start();
        try {
            final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(1);
            HttpSender.me().httpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/echo",
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("phone", "13800000000")),
                    new HttpSender.HttpCallback() {
                        public void onResponse(HttpResponse response) {
                            try {
                                answers.add(EntityUtils.toString(response.getEntity()));
                            } catch (Exception e) {
                                answers.add(e.toString());
                            }
                        }
                        public void onExcepiont(Exception ex) {
                            answers.add(ex.toString());
                        }
                    });
            assertEquals("POST phone=13800000000", answers.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void v1UrlsPointAtTheConfiguredServer() {
        assertEquals("http://" + System.getProperty("vehicleclient.server")
                + "/anfukeserver/member/api/rest/v1/login", HttpSender.getTargetV1URL("login"));
    }
}
