/*
 * OkHttp interceptor that adds the stored bearer token, a platform marker and the tenant id from
 * SpManager to every request. It then reads the JSON reply: any code other than 0 shows the
 * server's msg as a toast. Code 401 also clears the stored token and broadcasts the off-line
 * action, limited to this app's package, which BaseActivity's receiver listens for.
 */
package com.belvetec.ang;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.constant.SpManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class BaseInterceptor implements Interceptor {

    private static BaseInterceptor instance = null;

    /**
     * Lazily creates a single shared instance; the lock is taken only while none exists.
     */
    public static BaseInterceptor getInstance() {
        if (instance == null) {
            synchronized (BaseInterceptor.class) {
                if (instance == null) {
                    instance = new BaseInterceptor();
                }
            }
        }
        return instance;
    }

    private BaseInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String token = SpManager.getToken();
        // header replaces any value the caller already set under the same name.
        builder.header("Authorization", "Bearer " + token);
        builder.header("Api-Type", "Android");
        builder.header("tenant-id", SpManager.getCompanyId());
        Response response = chain.proceed(builder.build());

        // The whole body is loaded into okio's buffer and a clone is decoded, so the original
        // bytes stay unread for whoever consumes the response next.
        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = StandardCharsets.UTF_8;
        // Always decoded as UTF-8, whatever the Content-Type says.
        String result = buffer.clone().readString(charset);
        try {
            JSONObject object = JSONObject.parseObject(result);
            if (object != null && object.getIntValue("code") == 0) {
                //请求成功
            } else {
                //token失效
                if (object != null && object.getIntValue("code") == 401) {
                    Intent intent = new Intent();
                    intent.setAction("com.zx.wmt.off-line");
                    intent.setPackage(AngApplication.app.getPackageName());
                    // The extra joins the old token and the company id with a comma. Both are read
                    // before the token is cleared on the next line.
                    intent.putExtra("extra", token + "," + SpManager.getCompanyId());
                    SpManager.setToken("");
                    AngApplication.app.sendBroadcast(intent);
                }
                if (object != null && object.getString("msg") != null) {
                    ToastUtils.showShort(object.getString("msg"));
                }
                response.close();
            }
        } catch (Exception e) {
            // A body that is not a JSON object, or any other failure above, is shown as a toast,
            // and the response is still returned.
            ToastUtils.showShort(e.getMessage());
            e.printStackTrace();
        }

        return response;
    }
}
