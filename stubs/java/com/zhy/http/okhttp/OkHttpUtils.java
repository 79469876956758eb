// Stand-in for okhttputils (com.zhy, not served): GET requests on okhttp3 that call back on the main thread.
// Setting: the system property "okhttputils.baseUrl" (for example http://127.0.0.1:8080/) sends every request
// to that server instead, keeping the path and query of the URL the code names.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    public static final String BASE_URL_PROPERTY = "okhttputils.baseUrl";

    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url);
        }
    }

    public static class RequestCall {
        private final String url;

        RequestCall(String url) {
            this.url = url;
        }

        public <T> void execute(final Callback<T> callback) {
            HttpUrl target = HttpUrl.get(url);
            String base = System.getProperty(BASE_URL_PROPERTY);
            if (base != null && !base.isEmpty()) {
                HttpUrl server = HttpUrl.get(base);
                target = target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            }
            client.newCall(new Request.Builder().url(target).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onMainThread(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " for " + r.request().url());
                        T result = callback.parseNetworkResponse(r, 0);
                        onMainThread(() -> callback.onResponse(result, 0));
                    } catch (Exception e) {
                        onMainThread(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
