package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for EasyHttp's request base: runs the call off the main thread and answers on it.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    private final Headers.Builder headers = new Headers.Builder();

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String name, String value) {
        headers.set(name, value);
        return (R) this;
    }

    protected abstract Request.Builder build();

    /**
     * Returns nothing, so a call cannot be cancelled; EasyHttp's execute returns a Disposable for
     * that.
     */
    public void execute(SimpleCallBack<String> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request = build().headers(headers.build()).build();
        EasyHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onError(new ApiException(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String body = r.body().string();
                    main.post(() -> callBack.onSuccess(body));
                } catch (Exception e) {
                    main.post(() -> callBack.onError(new ApiException(e)));
                }
            }
        });
    }
}
