// Small working replacement for the app's backend server (anfukeserver), for tests and local runs.
//
// Answers every endpoint the app calls under http://127.0.0.1:PORT/anfukeserver/member/api/rest/v1/<name>
// (the paths of HttpSender.getTargetV1URL and Constants.Url) from in-memory state, starting from the
// catalogue file (staff, prices, products, notices, activities, coupon codes, gift cards, app settings).
// Other GETs under /anfukeserver/ serve images (uploaded heads and licences; a blank PNG for any other
// image path) and the catalogue's pages under /anfukeserver/page/<name>. Nothing is sent anywhere: SMS
// codes go to stdout, and payments started with Alipay/WeChat/UnionPay stay unpaid until a test completes them.
//
// Settings (Java system properties):
//   vehicleclient.port       port on 127.0.0.1 (default 18088)
//   vehicleclient.catalogue  catalogue file (default stubs/server/catalogue.json, relative to the working
//                            directory; falls back to server/catalogue.json on the classpath)
//
// Test/run calls (GET, JSON answers with "result" 0 on success), standing in for the SMS service,
// the staff app, the insurer's staff and the payment services:
//   /stub/smsCode?phone=P[&expire=1]          the last code sent to P (expire=1 makes it expired)
//   /stub/orderState?orderId=O&status=S[&cash=C]
//                                             the staff side: S = accepted (assigns the nearest free staff
//                                             when none was booked), arrived, waitpay (service done, bill C
//                                             for pay-after services), finished
//   /stub/completePayment?id=I                the payment service reports payment I (the out_trade_no,
//                                             prepay_id or tn the app got) as paid
//   /stub/insurance?phone=P&status=S[&comments=T]
//                                             moves P's car-insurance application to S (CALCULATING,
//                                             CALCULATED, REFUSED, PAID, ...)
//   /stub/state?phone=P                       P's account as the server has it: balance, points, cart,
//                                             coupons, orders, shop orders, payments, feedback, shares
//   /stub/fail?api=A&status=S[&result=R]      the next call of endpoint A fails: HTTP status S (0: the
//                                             connection closes with no answer), or with status 200 and
//                                             result R, the server's refusal
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
    static final String V1 = "/anfukeserver/member/api/rest/v1/";
    static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4//8/AAX+Av4zEpUUAAAAAElFTkSuQmCC");
    private static StubServer running;

    final Backend backend;
    final HttpServer http;
    /** endpoint name -> {status, result} of its next call's failure (/stub/fail) */
    final Map<String, String[]> failures = new HashMap<String, String[]>();

    private StubServer(int port) throws IOException {
        backend = new Backend(catalogue());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
    }

    /** Starts the server in this JVM (once; later calls return the running one) and returns when it listens. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) running = new StubServer(Integer.getInteger("vehicleclient.port", 18088));
        return running;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("[stub-server] listening on http://127.0.0.1:" + start().getPort() + V1);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    static String catalogue() throws IOException {
        Path path = Paths.get(System.getProperty("vehicleclient.catalogue", "stubs/server/catalogue.json"));
        if (Files.exists(path)) return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        InputStream in = StubServer.class.getResourceAsStream("catalogue.json");
        if (in == null) throw new FileNotFoundException(path.toAbsolutePath().toString());
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Backend.Req r = new Backend.Req();
            form(ex.getRequestURI().getRawQuery(), r);
            body(ex, r);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/anfukeserver/";
            Object answer = null;
            synchronized (backend) {
                String[] failure = path.startsWith(V1) ? failures.remove(path.substring(V1.length())) : null;
                if (failure != null && failure[0].equals("0")) {
                    return;
                } else if (failure != null && failure[1].isEmpty()) {
                    send(ex, Integer.parseInt(failure[0]), "text/plain;charset=utf-8", "stub failure".getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (failure != null) {
                    answer = Backend.res(Integer.parseInt(failure[1]), "服务器拒绝了请求");
                } else if (path.startsWith(V1)) {
                    answer = backend.call(path.substring(V1.length()), r);
                } else if (path.startsWith("/stub/")) {
                    answer = stub(path.substring(6), r);
                } else if (path.startsWith("/anfukeserver/page/") && backend.cat.pages.containsKey(path.substring(19))) {
                    send(ex, 200, "text/html;charset=utf-8", backend.cat.pages.get(path.substring(19)).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (path.startsWith("/anfukeserver/") && path.matches("(?i).*\\.(png|jpe?g|gif)")) {
                    byte[] image = backend.images.get(path.substring(14));
                    send(ex, 200, "image/png", image != null ? image : BLANK_PNG);
                    return;
                }
            }
            String json = Backend.OUT.toJson(answer != null ? answer : Backend.res(-1, "没有该接口: " + path)).replace("{base}", base);
            send(ex, answer != null ? 200 : 404, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    Object stub(String name, Backend.Req r) {
        if (name.equals("smsCode")) {
            String[] code = backend.codes.get(r.p("phone"));
            if (code == null) return Backend.res(-1, "没有发给该号码的验证码");
            if (r.p("expire").equals("1")) code[1] = "0";
            return Backend.with(Backend.with(Backend.ok(), "phone", r.p("phone")), "code", code[0]);
        }
        if (name.equals("orderState")) return backend.orderState(r.id("orderId"), r.p("status"), r.num("cash", 0));
        if (name.equals("completePayment")) return backend.completePayment(Backend.Req.parse(r.p("id").replaceAll("\\D", "")));
        if (name.equals("insurance")) return backend.insuranceState(r.p("phone"), r.p("status"), r.p("comments"));
        if (name.equals("state")) return backend.state(r.p("phone"));
        if (name.equals("fail")) {
            failures.put(r.p("api"), new String[] {r.p("status"), r.p("result")});
            return Backend.ok();
        }
        return null;
    }

    static void body(HttpExchange ex, Backend.Req r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (out.size() == 0) return;
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
                if (sep < 0 || !name.find() || name.start() > sep) continue;
                String data = part.substring(sep + 4);
                byte[] bytes = data.substring(0, data.endsWith("\r\n") ? data.length() - 2 : data.length()).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, sep).contains("filename=")) r.files.put(name.group(1), bytes);
                else r.q.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) r.q.put(e.getKey(), e.getValue().getAsString());
        } else {
            form(out.toString("ISO-8859-1"), r);
        }
    }

    // a query string or form body, URL-encoded UTF-8; raw UTF-8 is read back too
    static void form(String text, Backend.Req r) {
        if (text == null || text.isEmpty()) return;
        text = new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                r.q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                r.q.put(k, v);
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
