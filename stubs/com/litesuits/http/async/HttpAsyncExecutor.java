// Small working replacement for LiteHttp's HttpAsyncExecutor: runs a request on a background thread
// and hands the result to the handler on the main thread.
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class HttpAsyncExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final LiteHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpAsyncExecutor(LiteHttpClient client) {
        this.client = client;
    }

    public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
        return new HttpAsyncExecutor(client);
    }

    public <T> FutureTask<T> execute(final Request request, final HttpModelHandler<T> handler) {
        FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
            @Override
            public T call() {
                final Response res = client.execute(request);
                final T data = handler.parse(res);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(data, res);
                    }
                });
                return data;
            }
        });
        POOL.execute(task);
        return task;
    }
}
