package com.zhouyou.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Stand-in for EasyHttp's GET request: the params go into the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    private final HttpUrl.Builder httpUrl;

    public GetRequest(String url) {
        super(url);
        httpUrl = HttpUrl.get(url).newBuilder();
    }

    public GetRequest params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            httpUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        return this;
    }

    @Override
    protected Request.Builder build() {
        return new Request.Builder().url(httpUrl.build()).get();
    }
}
