package com.zhouyou.http;

import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the EasyHttp library, which no registry serves: only the members this app calls, on OkHttp.
 */
public final class EasyHttp {

    private static OkHttpClient client = new OkHttpClient();

    private EasyHttp() {
    }

    public static void addInterceptor(Interceptor interceptor) {
        if (!client.interceptors().contains(interceptor)) {
            client = client.newBuilder().addInterceptor(interceptor).build();
        }
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
