/*
 * Sends HTTP GET and form POST requests on a new thread per call, through one shared singleton
 * client whose thread-safe pooled connection manager all requests use. Each result goes to an
 * optional HttpCallback on that worker thread, which is given a Looper first so the callback can
 * show UI such as a Toast. The Looper is quit after a delay, ending the thread. The response body
 * is consumed after the callback so the pooled connection can be reused. getTargetV1URL builds
 * request URLs for the versioned API path.
 */
package com.quatetro.vehicleclient.control.helper;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpSender {    
    private HttpParams httpParams = new BasicHttpParams(); 
    private ClientConnectionManager conMgr;
    private HttpClient httpClient;
    private static final int CONNETCITON_TIME_OUT = 5000;
    // 回调在本线程显示的Toast靠本线程的Looper显示和隐藏，过这段时间再结束Looper，线程随之结束
    private static final int CALLBACK_LOOPER_TIME = 5000;
    
    private static final HttpSender instance = new HttpSender(); 
    public static HttpSender me(){ return instance; }
    
    private HttpSender() {
        // Waits at most 1000 ms for a free pooled connection, while connecting and socket reads
        // each time out after 5000 ms.
        ConnManagerParams.setTimeout(httpParams, 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNETCITON_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, CONNETCITON_TIME_OUT);
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
        httpClient = new DefaultHttpClient(conMgr, httpParams);
    }
    
    public static interface HttpCallback {
        public void onResponse(HttpResponse response);
        public void onExcepiont(Exception ex);
    }
    
    public void httpPost(final String url, final List<NameValuePair> params, final HttpCallback callback){
        // Runs on the caller's thread before the worker starts, pruning stale pooled connections.
        conMgr.closeExpiredConnections();
        new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d(getClass().getName()+"#httpPost", "URL:"+url+", params:"+params.toString());
                try {
                    HttpPost httpPost = new HttpPost(url);
                    // Parameters are form-encoded as UTF-8; params must not be null, since it is
                    // also logged above.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
                    httpPost.setEntity(entity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if(callback != null) {
                        // The order matters: prepare gives this thread a Looper, quitLooperLater
                        // needs that Looper for its Handler, and loop blocks until the delayed
                        // quit runs, so the thread lives about five seconds after the callback.
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        releaseConnection(httpResponse);
                        quitLooperLater();
                        Looper.loop();
                    } else {
                        // Even without a callback the body is consumed, or the connection would
                        // stay leased.
                        releaseConnection(httpResponse);
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName()+"#httpPost", e.toString());
                    if(callback != null) {
                        // No response exists here, so only the exception is delivered, under the
                        // same Looper lifetime as a normal response.
                        Looper.prepare();
                        callback.onExcepiont(e);
                        quitLooperLater();
                        Looper.loop();
                    }
                }
            }
        }).start();
    }
    
    public void httpGet(final String url, final List<NameValuePair> params, final HttpCallback callback){
        conMgr.closeExpiredConnections();
        new Thread(new Runnable(){
            @Override
            public void run() {
                String paramsUrl = url;
                Log.d(getClass().getName()+"#httpGet", "URL:"+url+", params:"+params);
                // Null or empty params leave the URL unchanged; otherwise, for example,
                // (a,"1"),(b,"x y") appends "?a=1&b=x%20y", encoding only the values.
                if(params!=null){
                    StringBuffer paramsBuffer = new StringBuffer();
                    for (int i=0; i<params.size(); i++) {
                        if(i==0) paramsBuffer.append("?");
                        else paramsBuffer.append("&");
                        paramsBuffer.append(params.get(i).getName()).append("=").append(Uri.encode(params.get(i).getValue()));
                    }
                    paramsUrl += paramsBuffer.toString();
                }
                try {
                    HttpGet httpGet = new HttpGet(paramsUrl);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if(callback != null) {
                        Looper.prepare();
                        callback.onResponse(httpResponse);
                        releaseConnection(httpResponse);
                        quitLooperLater();
                        Looper.loop();
                    } else {
                        releaseConnection(httpResponse);
                    }
                } catch (Exception e) {
                    Log.e(HttpSender.class.getName()+"#httpGet", e.toString());
                    if(callback != null) {
                        Looper.prepare();
                        callback.onExcepiont(e);
                        quitLooperLater();
                        Looper.loop();
                    }
                }
            }
        }).start();
    }

    // 回调没读完的应答也要读完，连接才回到连接池；否则连接用完后，之后的请求都会失败
    private static void releaseConnection(HttpResponse response) {
        try {
            // consumeContent reads any unread body; an IOException here is only logged.
            if (response.getEntity() != null) response.getEntity().consumeContent();
        } catch (IOException e) {
            Log.e(HttpSender.class.getName(), e.toString());
        }
    }

    private static void quitLooperLater() {
        // The Handler binds to the calling thread's Looper, so the delayed quit runs on the same
        // worker thread and makes Looper.loop return.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        }, CALLBACK_LOOPER_TIME);
    }

    private static final String PROTOCOL = "http";
    private static final String HOST = "203.0.113.10";
    private static final int PORT = 8088;
    private static final String PATH = "anfukeserver/member/api/rest/v1";
    // 系统属性 vehicleclient.server ("host:port") 可让应用连接另一个服务器
    private static final String SERVER = System.getProperty("vehicleclient.server", HOST + ":" + PORT);

    public static String getTargetV1URL(String apiUri) {
        return String.format(Locale.CHINESE, "%s://%s/%s/%s", PROTOCOL, SERVER, PATH, apiUri);
    }
}
